/*
 * Package-private class with an empty body and no behavior.
 */
package com.melravan.norrazo.database;

class PlaceholderH {
}
