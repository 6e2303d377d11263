/*
 * Builds a cached GET for the video catalog, turning a grade query string into a numeric grade
 * parameter. The reply is mapped onto VedioCatalog: a status and message with a list of
 * categories, each holding its videos.
 */
package com.melravan.norrazo.utils.net;

import com.android.volley.Response;
import com.melravan.norrazo.utils.StrUtil;

import java.util.List;

public class VedioCatalogRequest extends CacheJsonRequest<VedioCatalogRequest.VedioCatalog> {

    /**
     * The base endpoint already carries fixed query parameters, so getUrl adds grade onto them.
     */
    private static final String URL = "http://api.example/api/primaryVideo/category.do?categorySize=10000&videoSize=2";

    public VedioCatalogRequest(String params, Response.Listener<VedioCatalog> listener,
                               Response.ErrorListener errorListener) {
        super(VedioCatalog.class, Method.GET, getUrl(params), listener, errorListener);
    }

    public class VedioCatalogItem {
        public int id;
        public String name;
        public List<VideoItem> videos;
        public String description;
        public String cover;

    }
    public class VideoItem {
        public int id;
        public String uri;
        public String title;
        public String name;
        public String cover;
        public String source;
        public int size;

    }

    public class VedioCatalog {
        public int status;
        public String message;
        public List<VedioCatalogItem> data;
    }


    /**
     * Maps VedioListRequest's grade strings to numbers: PARAM_GRADE_LOW gives 3 and
     * PARAM_GRADE_HIGH gives 6. Anything else, including PARAM_GRADE_ALL and null, gives -1, which
     * is still sent as grade=-1.
     */
    public static String getUrl(String params) {
        int grade = -1;

        if (VedioListRequest.PARAM_GRADE_LOW.equals(params)) {
            grade = 3;
        } else if (VedioListRequest.PARAM_GRADE_HIGH.equals(params)) {
            grade = 6;
        }

        return StrUtil.addUrlParam(URL, "grade", String.valueOf(grade));
    }
}
