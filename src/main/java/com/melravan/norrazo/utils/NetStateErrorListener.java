/*
 * Volley error callback that sets GlobalConfig's net state to zero whenever its request fails.
 */
package com.melravan.norrazo.utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class NetStateErrorListener implements Response.ErrorListener {

	@Override
	public void onErrorResponse(VolleyError error) {
		GlobalConfig.setNetState(0);
	}

}
