/*
 * Request for kdt.itemcategories.tags.get. It supplies the method name to JsonRequest, and its
 * parseJson override builds a TagList from the response.
 */
package com.youzan.sdk.request.item;

import com.youzan.sdk.SdkException;
import com.youzan.sdk.model.item.TagList;
import com.youzan.sdk.c.http.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 函数名称 : kdt.itemcategories.tags.get
 * 功能描述 : 请求tags类接口
 */
public class TagListRequest extends JsonRequest {

    @Override
    protected Object parseJson(JSONObject response) throws SdkException, JSONException {
        return parseTags(response);
    }

    @Override
    protected String getApiMethod() {
        return "kdt.itemcategories.tags.get";
    }

    /**
     * 解析JSON类标签
     *
     * @throws JSONException
     */
    protected TagList parseTags(JSONObject response) throws SdkException, JSONException {
        // TagList reads tags and total_results directly from this object, so the response is
        // passed without unwrapping.
        TagList tags = new TagList(response);
        return tags;
    }

}
