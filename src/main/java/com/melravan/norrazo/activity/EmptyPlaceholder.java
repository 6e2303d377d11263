/*
 * Empty package-private class with no fields, methods or behavior.
 */
package com.melravan.norrazo.activity;

class EmptyPlaceholder {
}
