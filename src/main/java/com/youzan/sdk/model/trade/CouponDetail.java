/*
 * Holds one coupon entry of a trade, built by Trade from each element of its coupon_details array
 * and then read or changed through plain accessors. Every value, the discount amount included, is
 * stored as a string as optString renders it, so callers must parse any number themselves.
 */
package com.youzan.sdk.model.trade;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetail {
    /**
     * 优惠券ID
     */
    private String couponId;
    /**
     * 优惠券名称
     */
    private String couponName;
    /**
     * 优惠券类型
     */
    private String couponType;
    /**
     * 优惠券内容
     */
    private String couponContent;
    /**
     * 优惠券信息
     */
    private String couponDescription;
    /**
     * 优惠券使用条件
     */
    private String couponCondition;
    /**
     * 优惠券使用级别
     */
    private String usedAt;
    /**
     * 优惠券优惠金额
     */
    private String discountFee;

    /**
     * Copies eight keys by name. A null object leaves every field null; this happens when Trade
     * passes an array element that is not a JSON object.
     */
    public CouponDetail(JSONObject response) throws JSONException {
        if (response != null) {
            // optString does not throw on a missing key, so a partial coupon still builds, with
            // the library's default string in each absent field.
            this.couponId = response.optString("coupon_id");
            this.couponName = response.optString("coupon_name");
            this.couponType = response.optString("coupon_type");
            this.couponContent = response.optString("coupon_content");
            this.couponDescription = response.optString("coupon_description");
            this.couponCondition = response.optString("coupon_condition");
            this.usedAt = response.optString("used_at");
            // The discount stays text here, so adding coupon discounts and comparing them with the
            // double Trade.getDiscountFee needs an explicit parse of each entry.
            this.discountFee = response.optString("discount_fee");
        }
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getCouponContent() {
        return couponContent;
    }

    public void setCouponContent(String couponContent) {
        this.couponContent = couponContent;
    }

    public String getCouponDescription() {
        return couponDescription;
    }

    public void setCouponDescription(String couponDescription) {
        this.couponDescription = couponDescription;
    }

    public String getCouponCondition() {
        return couponCondition;
    }

    public void setCouponCondition(String couponCondition) {
        this.couponCondition = couponCondition;
    }

    public String getUsedAt() {
        return usedAt;
    }

    public void setUsedAt(String usedAt) {
        this.usedAt = usedAt;
    }

    public String getDiscountFee() {
        return discountFee;
    }

    public void setDiscountFee(String discountFee) {
        this.discountFee = discountFee;
    }
}
