package com.melravan.norrazo.utils.net.login;

import com.android.volley.Response;
import com.melravan.norrazo.utils.net.LoginRequest;

import java.util.Map;

/**
 * POST of the phone steps (sending a code, checking it, setting a password): form parameters in,
 * PhoneResp out, sent and parsed the same way as the phone login.
 */
public class PhoneRequest extends LoginRequest {

	public PhoneRequest(String url, Map<String, String> params, Response.Listener<PhoneResp> listener,
			Response.ErrorListener errorListener) {
		// The parameters and reply parsing are LoginRequest's; the listener receives a PhoneResp.
		super(url, params, listener, errorListener);
	}
}
