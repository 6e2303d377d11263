/*
 * Declares an empty package-private class with no declared members.
 */
package com.melravan.norrazo.service;

class UnusedStub {
}
