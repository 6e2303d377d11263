/*
 * Holds pickup details for a trade: who fetches the goods and when, plus the shop's name, phone
 * and address, with the address split into province, city, district and detail line. Every field
 * is a string read with optString. The constructor copies nine keys, and the accessors then read
 * or replace each one on its own, with no checks between fields.
 */
package com.youzan.sdk.model.trade;

import org.json.JSONException;
import org.json.JSONObject;

public class PickupInfo {
    /**
     * 取货人名字
     */
    private String fetcherName;
    /**
     * 取货人电话
     */
    private String fetcherMobile;
    /**
     * 订单取货时间
     */
    private String fetchTime;
    /**
     * 店铺名称
     */
    private String shopName;
    /**
     * 店铺电话
     */
    private String shopMobile;
    /**
     * 店铺所在省
     */
    private String shopState;
    /**
     * 店铺所在市
     */
    private String shopCity;
    /**
     * 店铺所在区县
     */
    private String shopDistrict;
    /**
     * 店铺详细地址
     */
    private String shopAddress;

    /**
     * A null object leaves all nine fields null. A missing key yields the library's default string
     * rather than an exception, so the object still builds from a partial response.
     */
    public PickupInfo(JSONObject response) throws JSONException {
        if (response != null) {
            this.fetcherName = response.optString("fetcher_name");
            this.fetcherMobile = response.optString("fetcher_mobile");
            // The fetch time is kept as the raw string from the response; parsing it into a date
            // is left to callers.
            this.fetchTime = response.optString("fetch_time");
            this.shopName = response.optString("shop_name");
            this.shopMobile = response.optString("shop_mobile");
            // The shop address is stored in parts from largest to smallest: state, city, district,
            // then the detail line. To show a full address, join them in that order, since no
            // field holds them combined.
            this.shopState = response.optString("shop_state");
            this.shopCity = response.optString("shop_city");
            this.shopDistrict = response.optString("shop_district");
            this.shopAddress = response.optString("shop_address");
        }
    }

    public String getFetcherName() {
        return fetcherName;
    }

    public void setFetcherName(String fetcherName) {
        this.fetcherName = fetcherName;
    }

    public String getFetcherMobile() {
        return fetcherMobile;
    }

    public void setFetcherMobile(String fetcherMobile) {
        this.fetcherMobile = fetcherMobile;
    }

    public String getFetchTime() {
        return fetchTime;
    }

    public void setFetchTime(String fetchTime) {
        this.fetchTime = fetchTime;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopMobile() {
        return shopMobile;
    }

    public void setShopMobile(String shopMobile) {
        this.shopMobile = shopMobile;
    }

    public String getShopState() {
        return shopState;
    }

    public void setShopState(String shopState) {
        this.shopState = shopState;
    }

    public String getShopCity() {
        return shopCity;
    }

    public void setShopCity(String shopCity) {
        this.shopCity = shopCity;
    }

    public String getShopDistrict() {
        return shopDistrict;
    }

    public void setShopDistrict(String shopDistrict) {
        this.shopDistrict = shopDistrict;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }
}
