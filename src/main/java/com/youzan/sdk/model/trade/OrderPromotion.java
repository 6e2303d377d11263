/*
 * Holds one promotion share of an order line, built by Order from each element of its
 * order_promotion_details array. All four values, the amount included, are read with optString and
 * kept as text.
 */
package com.youzan.sdk.model.trade;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPromotion {
    /**
     * 优惠名称
     */
    private String promotionName;
    /**
     * 优惠类型
     */
    private String promotionType;
    /**
     * 优惠生效级别
     */
    private String applyAt;
    /**
     * 优惠金额
     */
    private String discountFee;

    /**
     * A null object, which Order passes for a non-object array element, leaves all four fields
     * null. A missing key gives the library's default string instead of an exception.
     */
    public OrderPromotion(JSONObject response) throws JSONException {
        if (response != null) {
            this.promotionName = response.optString("promotion_name");
            this.promotionType = response.optString("promotion_type");
            this.applyAt = response.optString("apply_at");
            this.discountFee = response.optString("discount_fee");
        }
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getApplyAt() {
        return applyAt;
    }

    public void setApplyAt(String applyAt) {
        this.applyAt = applyAt;
    }

    public String getDiscountFee() {
        return discountFee;
    }

    public void setDiscountFee(String discountFee) {
        this.discountFee = discountFee;
    }
}
