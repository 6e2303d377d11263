/*
 * Builds a request whose address carries a flash id, a channel and a fixed platform value, and
 * parses the JSON reply into a small status object with Gson. The address is built by a static
 * helper before the superclass constructor runs, so building it needs no instance state.
 */
package com.melravan.norrazo.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.melravan.norrazo.utils.StrUtil;
import com.melravan.norrazo.utils.net.login.BasicRequest;

public class DynamicPVRequest extends BasicRequest<DynamicPVRequest.DynamicPVRet> {

    private static final String PV_URL = "http://splash.example/flash/dot.do";
    private static final String PARAM_FLASHID = "flashId";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_PLAT = "platform";

    public DynamicPVRequest(String appName, String channel, int flashId, Response.Listener<DynamicPVRet> listener, Response.ErrorListener errorListener) {
        super(getUrl(appName, channel, flashId), listener, errorListener);
    }

    /**
     * Adds the three parameters in a fixed order, each call taking the address returned by the
     * previous one; flashId becomes its decimal string, so 42 is sent as "42".
     */
    private static String getUrl(String appName, String channel, int flashId) {
        String toUrl = PV_URL;
        toUrl = StrUtil.addUrlParam(toUrl, PARAM_FLASHID, String.valueOf(flashId));
        toUrl = StrUtil.addUrlParam(toUrl, PARAM_CHANNEL, channel);
        toUrl = StrUtil.addUrlParam(toUrl, PARAM_PLAT, "android");
        return toUrl;
    }

    @Override
    protected DynamicPVRet jsonBeanParser(String response) {
        // A new Gson is made for each reply, and the status, message and data fields are filled by
        // matching JSON keys to field names.
        Gson gson = new Gson();
        DynamicPVRet flashBean = gson.fromJson(response, DynamicPVRet.class);
        return flashBean;
    }

    public class DynamicPVRet {
        int status;
        String message;
        boolean data;
    }
}
