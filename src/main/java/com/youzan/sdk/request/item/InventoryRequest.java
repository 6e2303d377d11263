/*
 * Request for the kdt.items.inventory.get method. It gives the base JsonRequest that method name
 * and, through parseJson, turns the response object into an ItemList.
 */
package com.youzan.sdk.request.item;

import com.youzan.sdk.SdkException;
import com.youzan.sdk.model.item.ItemList;
import com.youzan.sdk.c.http.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 函数名称 : kdt.items.inventory.get
 * 功能描述 : 请求仓库中商品列表接口
 */
public class InventoryRequest extends JsonRequest {

    @Override
    protected Object parseJson(JSONObject response) throws SdkException, JSONException {
        return parseInventory(response);
    }

    @Override
    protected String getApiMethod() {
        return "kdt.items.inventory.get";
    }

    /**
     * 解析JSON商品列表
     *
     * @throws JSONException
     */
    protected ItemList parseInventory(JSONObject response) throws SdkException, JSONException {
        // The whole response object is handed to ItemList, which looks for items and total_results
        // at its top level.
        ItemList items = new ItemList(response);
        return items;
    }

}
