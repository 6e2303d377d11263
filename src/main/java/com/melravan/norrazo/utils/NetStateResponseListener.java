/*
 * Volley success callback that stores each Integer response as GlobalConfig's net state through
 * applyNetState.
 */
package com.melravan.norrazo.utils;

import com.android.volley.Response;

final class NetStateResponseListener implements Response.Listener<Integer> {

	@Override
	public void onResponse(Integer response) {
		applyNetState(response);
	}

	public void applyNetState(Integer state) {
		GlobalConfig.setNetState(state);
	}

}
