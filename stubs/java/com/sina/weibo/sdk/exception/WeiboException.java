/*
 * Stand-in for the Weibo SDK's WeiboException (com.sina.weibo.sdk.exception), which no public
 * registry serves. The stand-in SsoHandler never fails, so nothing throws it.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
