/*
 * Builds a GET request about a long-pressed point on an image and parses the JSON reply into
 * PageLongClickedResp with Gson. The query carries the image's file name and the x and y
 * coordinates. The listeners are held in fields and cleared after the first delivery, so each
 * request reports to them at most once.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.melravan.norrazo.utils.StrUtil;

import java.io.UnsupportedEncodingException;

public class LongToucheQueryWordRequest extends Request<PageLongClickedResp>
{
    private final static String URL = "http://api.learning.example/api/pageWord/get.do";

    private Response.Listener<PageLongClickedResp> mListener;
    private Response.ErrorListener mErrorListener;

	public LongToucheQueryWordRequest(int x, int y, String imageUrl,
									  Response.Listener<PageLongClickedResp> listener,
									  Response.ErrorListener errorListener) 
	{
		// Each StrUtil.addUrlParam call wraps the URL built by the inner one, so imgName is added
		// first, then x, then y. For example, an image ".../pages/p12.jpg" at (40, 85) supplies
		// imgName=p12.jpg, x=40 and y=85.
		super(Method.GET, StrUtil.addUrlParam(
                StrUtil.addUrlParam(
                        StrUtil.addUrlParam(URL, "imgName", getImageName(imageUrl)),
                        "x", "" + x),
                "y", ""+y), null);

		mListener = listener;
		mErrorListener = errorListener;
	}

    private static String getImageName(String imageUrl) {
        // Keeps everything after the last slash. With no slash, lastIndexOf gives -1 and the whole
        // string is kept. A null imageUrl throws while the request is being constructed.
        return imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
    }

	@Override
	protected Response<PageLongClickedResp> parseNetworkResponse(NetworkResponse response) 
	{
		String json;
        try
        {
            json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e)
        {
            json = new String(response.data);
        }
		// Gson exceptions are not caught in this method; they leave parseNetworkResponse to its
		// caller.
		return Response.success(new Gson().fromJson(json, PageLongClickedResp.class), 
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(PageLongClickedResp response)
	{
		// After free() has run, later deliveries do nothing. A request built with a null listener
		// drops its response.
		if (mListener != null)
        {
            mListener.onResponse(response);
            free();
        }
	}

	@Override
	public void deliverError(VolleyError error) {
		if (mErrorListener != null)
        {
            mErrorListener.onErrorResponse(error);
            free();
        }
	}

    private void free() {
        mListener = null;
        mErrorListener = null;
    }
}
