package com.melravan.norrazo.utils.net.login;

import com.melravan.norrazo.utils.net.Resp;

/**
 * Reply of the phone requests (code, check, login): {status, message, data}, where data is a
 * string such as a token or "true".
 */
public class PhoneResp extends Resp {
	/**
	 * Stays null when the reply has no data field.
	 */
	private String data;

	public String getData() {
		return data;
	}
}
