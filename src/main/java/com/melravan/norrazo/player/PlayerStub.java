/*
 * Empty package-private class with no members or behavior.
 */
package com.melravan.norrazo.player;

class PlayerStub {
}
