/*
 * Request for kdt.trade.get. It names the method for JsonRequest and builds a Trade from the trade
 * object inside the response.
 */
package com.youzan.sdk.request.item;

import com.youzan.sdk.SdkException;
import com.youzan.sdk.model.trade.Trade;
import com.youzan.sdk.c.http.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 函数名称 : kdt.trade.get
 * 功能描述 : 请求trade明细接口
 */
public class TradeRequest extends JsonRequest {

    @Override
    protected Object parseJson(JSONObject response) throws SdkException, JSONException {
        return parseTrade(response);
    }

    @Override
    protected String getApiMethod() {
        return "kdt.trade.get";
    }

    /**
     * 解析JSON交易明细
     *
     * @throws JSONException
     */
    protected Trade parseTrade(JSONObject response) throws SdkException, JSONException {

        // Unlike ItemRequest, there is no key check here. A missing or non-object trade value
        // passes null to the Trade constructor, and a null response throws.
        Trade trade = new Trade(response.optJSONObject("trade"));
        return trade;
    }

}
