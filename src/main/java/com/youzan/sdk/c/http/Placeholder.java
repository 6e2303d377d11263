/*
 * Empty package-private class with no members or behaviour.
 */
package com.youzan.sdk.c.http;

class Placeholder {
}
