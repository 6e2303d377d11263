/*
 * Request for kdt.item.get. It gives JsonRequest the method name and parses the response into one
 * ItemDetail taken from the item key.
 */
package com.youzan.sdk.request.item;

import com.youzan.sdk.SdkException;
import com.youzan.sdk.model.item.ItemDetail;
import com.youzan.sdk.c.http.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 函数名称 : kdt.item.get
 * 功能描述 : 请求item明细接口
 */
public class ItemRequest extends JsonRequest {

    @Override
    protected Object parseJson(JSONObject response) throws SdkException, JSONException {
        return parseItem(response);
    }

    @Override
    protected String getApiMethod() {
        return "kdt.item.get";
    }

    /**
     * 解析JSON商品明细
     *
     * @throws JSONException
     */
    protected ItemDetail parseItem(JSONObject response) throws SdkException, JSONException {

        // Without an item key the call fails with SdkException. A key whose value is not an object
        // still passes this check and hands null to ItemDetail. The response itself must not be
        // null, or has() throws.
        if (response.has("item")) {
            ItemDetail detail = new ItemDetail(response.optJSONObject("item"));
            return detail;
        } else {
            throw new SdkException("The json framework is not support");
        }
    }

}
