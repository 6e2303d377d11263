/*
 * Request for the kdt.items.onsale.get method. It supplies that name to JsonRequest, and its
 * parseJson override turns the response into an ItemList.
 */
package com.youzan.sdk.request.item;

import com.youzan.sdk.SdkException;
import com.youzan.sdk.model.item.ItemList;
import com.youzan.sdk.c.http.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 函数名称 : kdt.items.onsale.get
 * 功能描述 : 请求onsale商品列表接口
 */
public class OnSaleItemsRequest extends JsonRequest {

    @Override
    protected Object parseJson(JSONObject response) throws SdkException, JSONException {
        return parseOnSaleItems(response);
    }

    @Override
    protected String getApiMethod() {
        return "kdt.items.onsale.get";
    }

    /**
     * 解析JSON商品列表
     *
     * @throws JSONException
     */
    protected ItemList parseOnSaleItems(JSONObject response) throws SdkException, JSONException {
        // The response is passed whole, because ItemList reads items and total_results from the
        // top level of the object it receives.
        ItemList items = new ItemList(response);
        return items;
    }

}
