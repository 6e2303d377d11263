package com.melravan.norrazo.utils.net.login;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.melravan.norrazo.utils.net.BasicRequestEx;

import java.io.UnsupportedEncodingException;

/**
 * GET request on BasicRequestEx (its headers and one-time delivery) whose subclasses only turn the
 * body text into their bean. A parser exception becomes a ParseError for the error listener.
 */
public abstract class BasicRequest<T> extends BasicRequestEx<T> {

	public BasicRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	protected abstract T jsonBeanParser(String response);

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String json;
		try {
			// Uses the charset named in Content-Type and falls back to Volley's default when there
			// is none.
			json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name decodes with the platform default instead of failing the
			// request.
			json = new String(response.data);
		}
		try {
			return Response.success(jsonBeanParser(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (RuntimeException e) {
			return Response.error(new ParseError(e));
		}
	}
}
