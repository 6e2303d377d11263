/*
 * Base class for Volley requests that send fixed User-Agent and Referer headers and optional form
 * parameters, and call each listener at most once. Subclasses supply only parseNetworkResponse.
 * The constructors keep both listeners here and pass a null error listener to Volley, because
 * deliverError calls the stored one itself. Once a success or an error has been delivered, free
 * drops both listeners, so any later delivery is ignored.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melravan.norrazo.utils.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class BasicRequestEx<T> extends Request<T> {

    /**
     * Set only by the third constructor and returned unchanged by getParams, so the other two
     * constructors leave it null.
     */
    private Map<String, String> mParams;
    private Response.Listener<T> mListener;
    private Response.ErrorListener mErrorListener;

    public BasicRequestEx(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // No parameter map is given here, so getParams returns null and Volley sends no form body.
        super(Method.GET, url, null);
        mListener = listener;
        mErrorListener = errorListener;
    }

    public BasicRequestEx(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, null);
        mListener = listener;
        mErrorListener = errorListener;
    }

    public BasicRequestEx(int method, String url, Map<String, String> params,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, null);
        mParams = params;
        mListener = listener;
        mErrorListener = errorListener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on every call, and it replaces Volley's default headers instead of
        // adding to them.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", GlobalConfig.getUserAgent());
        headers.put("Referer", "portal.example");
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener, either passed in or already cleared by free, makes this drop the
        // response without any notice.
        if (mListener != null) {
            mListener.onResponse(response);
            free();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
            free();
        }
    }

    private void free() {
        mListener = null;
        mErrorListener = null;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

}
