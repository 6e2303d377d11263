/*
 * Posts a paged request for videos, with the grade filter appended to the URL as a query string,
 * and maps the reply onto VedioData. When the network fails, it reads the disk cache kept through
 * CacheJsonRequest and delivers a cached list instead of the error when that parses.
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

public class VedioListRequest extends CacheJsonRequest<VedioListRequest.VedioData> {
    /**
     * These strings are appended to the URL verbatim: ALL adds nothing, and the others add a grade
     * query. VedioCatalogRequest.getUrl compares against them too.
     */
    public static final String PARAM_GRADE_ALL = "";
    public static final String PARAM_GRADE_LOW = "?grade=3";
    public static final String PARAM_GRADE_HIGH = "?grade=6";

    public static final int PAGESIZE_ALL = 4;
    private static final int PAGESIZE_NOT_ALL = 10;

    public static final String VEDIO_LIST_URL = "http://api.example/api/primaryVideo/list.do";
    /**
     * Page number sent as pageNo; it stays 0 until setPageInfo is called.
     */
    private int mPageNo;

    public VedioListRequest(Response.Listener<VedioData> listener,
            Response.ErrorListener errorListener, String param) {
        super(VedioData.class, Method.POST, VEDIO_LIST_URL + param, listener, errorListener);
    }
    public void setPageInfo(int page) {
        mPageNo = page;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String,String> map = new HashMap<String, String>();
        map.put("pageNo", String.valueOf(mPageNo));
        map.put("pageSize", String.valueOf(PAGESIZE_NOT_ALL));

        return map;
    }

    @Override
    public void deliverError(VolleyError error) {
        // On a network error, a disk-cached reply that parses is delivered as a success instead of
        // the error.
        Cache.Entry cacheEntry = getFromDisk();
        if (cacheEntry != null) {
            // The cached bytes and headers are wrapped as a NetworkResponse so the same parser
            // handles them as it would a live reply.
            Response<VedioData> response = parseNetworkResponse(
                    new NetworkResponse(cacheEntry.data, cacheEntry.responseHeaders));
            // A failed parse of the cached reply falls through to the original error.
            if (response != null && response.isSuccess()) {
                deliverResponse(response.result);
                return;
            }
        }

        super.deliverError(error);
    }

    public class VedioData {
        public String status;
        public String message;
        public Data data;

        public class Data {
            public List<VedioInfo> list;
        }

        /**
         * Implements Serializable with a fixed serialVersionUID, so a single video's details can
         * travel as a serialized object.
         */
        public class VedioInfo implements Serializable {
            private static final long serialVersionUID = 1L;
            public int id;
            public int size;
            public String uri;
            public String source;
            public String name;
            public String title;
            public String cover;
            public String category;
            public String grade;
            public int sequence;
            public int duration;
        }
    }
}
