/*
 * Holds one buyer message as a title and a content string, read from a JSON object that Order
 * passes in for each entry of its buyer_messages array. A null object leaves both fields null.
 */
package com.youzan.sdk.model.trade;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyerMessage {
    /**
     * 标题
     */
    private String title;
    /**
     * 消息
     */
    private String content;

    public BuyerMessage(JSONObject response) throws JSONException {
        if (response != null) {
            this.title = response.optString("title");
            this.content = response.optString("content");
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
