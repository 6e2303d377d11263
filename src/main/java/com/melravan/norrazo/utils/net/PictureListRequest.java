/*
 * Posts a paged picture-book list query and, through CacheJsonRequest, parses the reply into
 * PictureData. The grade filter is appended to the URL as a ready-made string. pageNo comes from
 * setPageInfo, and pageSize is fixed in the POST body. On a network error, the request first tries
 * the entry saved on disk and delivers it as a success when it parses, so a failed refresh can
 * still show the last stored list.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureListRequest extends CacheJsonRequest<PictureListRequest.PictureData>
{
    private static final int PAGESIZE_NOT_ALL = 12;
    public static final int PAGESIZE_ALL = 6;

    public static final String PICTURE_LIST_URL = "http://api.learning.example/api/pictureBook/list.do";

    public static final String PARAM_GRADE_ALL = "";
    /**
     * Each grade value is concatenated directly onto PICTURE_LIST_URL, so values beginning with
     * "?" become the whole query string.
     */
    public static final String PARAM_GRADE_LOW = "?grade=3";
    public static final String PARAM_GRADE_HIGH = "?grade=6";
    public static final String PARAM_GRADE_WHOLE = "WHOLE";

    /**
     * Stays 0 unless setPageInfo is called before Volley reads getParams to build the body.
     */
    private int mPageNo;

    public PictureListRequest(Response.Listener<PictureData> listener, Response.ErrorListener errorListener, String grade) {
        super(PictureData.class, Method.POST, PICTURE_LIST_URL+grade, listener, errorListener);
    }

    public void setPageInfo(int pageNo) {
        mPageNo = pageNo;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNo", String.valueOf(mPageNo));
        // Every page asks for 12 items whatever grade was chosen.
        map.put("pageSize", String.valueOf(PAGESIZE_NOT_ALL));
        return map;
    }


    @Override
    public void deliverError(VolleyError error) {
        // Reaching this point means the live request failed, so the cache from CacheJsonRequest is
        // tried as a fallback.
        Cache.Entry cacheEntry = getFromDisk();
        if (cacheEntry != null) {
            // Reuses parseNetworkResponse on the stored bytes and headers, so cached data goes
            // through the same parsing as a live reply.
            Response response = parseNetworkResponse(new NetworkResponse(cacheEntry.data, cacheEntry.responseHeaders));
            if (response != null && response.isSuccess()) {
                deliverResponse ((PictureData) response.result);
                return;
            }
        }

        // The caller sees the original error only when there is no stored entry or the stored
        // entry fails to parse.
        super.deliverError(error);
    }

    /**
     * Mirrors the JSON layout: status, message, and data.list holding PictureInfo items.
     */
    public class PictureData {
        public String status;
        public String message;
        public Data data;
        public class Data {
            public List<PictureInfo> list;
        }

        public class PictureInfo implements Serializable{
            private static final long serialVersionUID = 1L;

            public int id;

            public String name;

            public String cover;

            public String grade;

            public int displayType;

            public String resource;//资源路径

            public String source;

            public int sequence;

            public String title;

            public int size;
        }
    }
}
