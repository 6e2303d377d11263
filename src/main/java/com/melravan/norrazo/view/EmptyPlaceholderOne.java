/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.melravan.norrazo.view;

class EmptyPlaceholderOne {
}
