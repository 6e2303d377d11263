/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.melravan.norrazo.fragment;

class Placeholder {
}
