/*
 * String names of three JavaScript bridge messages, kept as constants.
 */
package com.youzan.sdk.c.constant;

public interface JsBridgeNames {
    String WEB_READY = "webReady";
    String RETURN_SHARE_DATA = "returnShareData";
    String GET_USER_INFO = "getUserInfo";
}
