/*
 * Stand-in for a Volley toolbox class that the app was built against and no published Volley has:
 * a Cache that keeps nothing, for the request queue that must not write to disk.
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;

public class NoDiskBasedCache implements Cache {

	@Override
	public Entry get(String key) {
		return null;
	}

	@Override
	public void put(String key, Entry entry) {
	}

	@Override
	public void initialize() {
	}

	@Override
	public void invalidate(String key, boolean fullExpire) {
	}

	@Override
	public void remove(String key) {
	}

	@Override
	public void clear() {
	}
}
