package com.melravan.norrazo.utils.net;

/**
 * Reply of UpdateUserInfoRequest; only its status and message are read.
 */
public class UpdateUserInfoResp extends Resp {
}
