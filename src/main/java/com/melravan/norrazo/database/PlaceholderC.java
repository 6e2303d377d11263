package com.melravan.norrazo.database;

/**
 * Empty package-private class with no fields or methods.
 */
class PlaceholderC {
}
