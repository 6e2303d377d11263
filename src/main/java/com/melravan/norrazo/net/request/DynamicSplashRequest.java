/*
 * Requests splash content for an app name and channel, with the platform fixed to "android", and
 * parses the JSON reply into a DynamicSplashRet through Gson. The address is built by a static
 * helper before the superclass constructor runs, and the parsed object is what the jsonBeanParser
 * override returns.
 */
package com.melravan.norrazo.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.melravan.norrazo.net.bean.DynamicSplashRet;
import com.melravan.norrazo.utils.StrUtil;
import com.melravan.norrazo.utils.net.login.BasicRequest;

public class DynamicSplashRequest extends BasicRequest<DynamicSplashRet> {

    private static final String FLASH_URL = "http://splash.example/flash/get.do";
    private static final String PARAM_NAME = "appName";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_PLAT = "platform";


    public DynamicSplashRequest(String appName, String channel, Response.Listener<DynamicSplashRet> listener, Response.ErrorListener errorListener) {
        super(getUrl(appName, channel), listener, errorListener);
    }


    /**
     * Parameters go on in a fixed order (appName, channel, platform), each call taking the address
     * returned by the previous one.
     */
    private static String getUrl(String appName, String channel) {
        String toUrl = FLASH_URL;
        toUrl = StrUtil.addUrlParam(toUrl, PARAM_NAME, appName);
        toUrl = StrUtil.addUrlParam(toUrl, PARAM_CHANNEL, channel);
        toUrl = StrUtil.addUrlParam(toUrl, PARAM_PLAT, "android");
        return toUrl;
    }

    @Override
    protected DynamicSplashRet jsonBeanParser(String response) {
        // A new Gson is made for each reply, and fields are matched to the JSON keys by name.
        Gson gson = new Gson();
        DynamicSplashRet flashBean = gson.fromJson(response, DynamicSplashRet.class);
        return flashBean;
    }
}
