/*
 * Holds one trade-level promotion, built by Trade from each element of its promotion_details
 * array. Like CouponDetail, it keeps every value as a string read with optString, including the
 * identifier and the amount.
 */
package com.youzan.sdk.model.trade;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDetail {
    /**
     * 优惠ID
     */
    private String promotionId;
    /**
     * 优惠名称
     */
    private String promotionName;
    /**
     * 优惠类型
     */
    private String promotionType;
    /**
     * 优惠条件
     */
    private String promotionCondition;
    /**
     * 优惠使用级别
     */
    private String usedAt;
    /**
     * 优惠金额
     */
    private String discountFee;

    /**
     * A null object, which Trade passes for a non-object element, leaves all six fields null.
     * Absent keys yield the library's default string without throwing.
     */
    public PromotionDetail(JSONObject response) throws JSONException {
        if (response != null) {
            // The promotion id is read as text, unlike Order's numeric ids, so ids are compared as
            // strings, not numbers.
            this.promotionId = response.optString("promotion_id");
            this.promotionName = response.optString("promotion_name");
            this.promotionType = response.optString("promotion_type");
            this.promotionCondition = response.optString("promotion_condition");
            this.usedAt = response.optString("used_at");
            // The amount stays a string here while Trade.getDiscountFee is a double, so
            // reconciling the two needs a parse of each entry.
            this.discountFee = response.optString("discount_fee");
        }
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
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

    public String getPromotionCondition() {
        return promotionCondition;
    }

    public void setPromotionCondition(String promotionCondition) {
        this.promotionCondition = promotionCondition;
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
