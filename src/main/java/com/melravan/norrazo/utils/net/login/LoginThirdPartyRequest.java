package com.melravan.norrazo.utils.net.login;

import com.android.volley.Response;
import com.google.gson.Gson;

/**
 * Sign-in and user-info request: its parameters are in the URL, and the reply is a
 * ThirdPartyLoginRet.
 */
public class LoginThirdPartyRequest extends BasicRequest<ThirdPartyLoginRet> {

	public LoginThirdPartyRequest(String url, Response.Listener<ThirdPartyLoginRet> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected ThirdPartyLoginRet jsonBeanParser(String response) {
		// A syntax error here throws, and BasicRequest turns that into a ParseError.
		return new Gson().fromJson(response, ThirdPartyLoginRet.class);
	}
}
