/*
 * Builds a cached GET for the videos in one category, adding the id as categoryId. The reply is
 * mapped onto VideoCatalogDetail, whose data reuses VedioCatalogRequest.VideoItem.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.Response;
import com.melravan.norrazo.utils.StrUtil;

import java.util.List;

public class VideoCatalogDetailRequest extends CacheJsonRequest<VideoCatalogDetailRequest.VideoCatalogDetail> {

    private static final String URL = "http://api.example/api/primaryVideo/listByCategory.do";

    public VideoCatalogDetailRequest(int id, Response.Listener<VideoCatalogDetail> listener,
                                     Response.ErrorListener errorListener) {
        super(VideoCatalogDetail.class, Method.GET, getUrl(id), listener, errorListener);
    }

    public class VideoCatalogDetail {
        public int status;
        public String message;
        public List<VedioCatalogRequest.VideoItem> data;
    }


    /**
     * For id 12 this adds categoryId=12 to the endpoint URL through StrUtil.addUrlParam.
     */
    private static String getUrl(int id) {
        return StrUtil.addUrlParam(URL, "categoryId", String.valueOf(id));
    }
}
