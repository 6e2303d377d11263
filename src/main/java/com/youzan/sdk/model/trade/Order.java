/*
 * Holds one line of a trade, built by Trade for each element of its orders array. The constructor
 * reads scalar keys with optInt, optDouble and optString, then walks the buyer_messages and
 * order_promotion_details arrays, building a BuyerMessage or OrderPromotion for each element.
 * Money amounts are doubles that default to 0 when absent, and identifiers and counts are ints.
 * The two lists stay null unless their array has at least one element.
 */
package com.youzan.sdk.model.trade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    /**
     * 订单详情ID
     */
    private int orderId;
    /**
     * 商品ID
     */
    private int itemId;
    /**
     * SKU ID
     */
    private int skuId;
    /**
     * SKU唯一编码
     */
    private String skuUniqueCode;
    /**
     * 商品数量
     */
    private int quantity;
    /**
     * SKU外部编号
     */
    private String outerSkuId;
    /**
     * 商品外部编号
     */
    private String outerItemId;
    /**
     * 商品标题
     */
    private String title;
    /**
     * 商品卖家昵称
     */
    private String sellerNick;
    /**
     * 分销商拿货价
     */
    private double fenxiaoPrice;
    /**
     * 分销总成本
     */
    private double fenxiaoPayment;
    /**
     * 商品单价
     */
    private double price;
    /**
     * 商品总价
     */
    private double totalFee;
    /**
     * 订单优惠摊销
     */
    private double discountFee;
    /**
     * 应付金额
     */
    private double payment;
    /**
     * SKU名称
     */
    private String skuPropertiesName;
    /**
     * 商品图片URL
     */
    private String picPath;
    /**
     * 商品缩略图片URL
     */
    private String picThumbPath;
    /**
     * 商品类型
     */
    private String itemType;
    /**
     * 买家留言
     */
    private List<BuyerMessage> buyerMessages;
    /**
     * 交易级别优惠分摊
     */
    private List<OrderPromotion> orderPromotions;

    /**
     * A null object leaves every field at its Java default: 0 for ints and doubles, null for
     * strings and both lists. Trade passes null here when an orders element is not a JSON object.
     */
    public Order(JSONObject response) throws JSONException {
        if (response != null) {
            // optInt yields 0 for a missing or non-numeric value, so an orderId of 0 cannot tell
            // an absent oid from a real zero.
            this.orderId = response.optInt("oid");
            this.itemId = response.optInt("num_iid");
            this.skuId = response.optInt("sku_id");
            this.skuUniqueCode = response.optString("sku_unique_code");
            this.quantity = response.optInt("num");
            this.outerSkuId = response.optString("outer_sku_id");
            this.outerItemId = response.optString("outer_item_id");
            this.title = response.optString("title");
            this.sellerNick = response.optString("seller_nick");
            // The explicit 0 default matters because optDouble without one returns NaN, as Trade
            // does for a few fields; every amount here reads 0 when missing.
            this.fenxiaoPrice = response.optDouble("fenxiao_price", 0);
            this.fenxiaoPayment = response.optDouble("fenxiao_payment", 0);
            this.price = response.optDouble("price", 0);
            this.totalFee = response.optDouble("total_fee", 0);
            // This line share of the discount keeps its fraction, like the price and payment.
            // OrderPromotion keeps its discount_fee as a string instead.
            this.discountFee = response.optDouble("discount_fee", 0);
            this.payment = response.optDouble("payment", 0);
            this.skuPropertiesName = response.optString("sku_properties_name");
            this.picPath = response.optString("pic_path");
            this.picThumbPath = response.optString("pic_thumb_path");
            this.itemType = response.optString("item_type");
            // buyer message array
            JSONArray buyerMesArray = response.optJSONArray("buyer_messages");
            // Because the length must be above 0, an empty array leaves buyerMessages null rather
            // than an empty list, so callers must null-check getBuyerMessages.
            if (buyerMesArray != null && buyerMesArray.length() > 0) {
                // The list is sized to the array length up front, and the loop below adds exactly
                // one entry per index.
                this.buyerMessages = new ArrayList<>(buyerMesArray.length());
                for (int i = 0; i < buyerMesArray.length(); i++) {
                    // optJSONObject returns null for an element that is not an object.
                    // BuyerMessage then builds an entry with both fields null instead of skipping
                    // it, so the list size matches the array length.
                    this.buyerMessages.add(new BuyerMessage(buyerMesArray.optJSONObject(i)));
                }
            }
            // promotion array
            JSONArray promotionArray = response.optJSONArray("order_promotion_details");
            // The same rule applies as for buyer messages: an absent, non-array or empty
            // order_promotion_details leaves orderPromotions null.
            if (promotionArray != null && promotionArray.length() > 0) {
                this.orderPromotions = new ArrayList<>(promotionArray.length());
                for (int i = 0; i < promotionArray.length(); i++) {
                    // Each promotion keeps its discount_fee as a string. To check them against
                    // this line's double discountFee, parse each one: for example, "2.00" and
                    // "1.50" parse and add to 3.5.
                    this.orderPromotions.add(new OrderPromotion(promotionArray.optJSONObject(i)));
                }
            }
        }
    }

    public int getOrderId() {
        return orderId;
    }

    /**
     * Stores the given list reference as it is, so later changes to the caller's list show through
     * getBuyerMessages.
     */
    public void setBuyerMessages(List<BuyerMessage> buyerMessages) {
        this.buyerMessages = buyerMessages;
    }

    public void setSkuUniqueCode(String skuUniqueCode) {
        this.skuUniqueCode = skuUniqueCode;
    }

    public void setFenxiaoPrice(double fenxiaoPrice) {
        this.fenxiaoPrice = fenxiaoPrice;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setOrderPromotions(List<OrderPromotion> orderPromotions) {
        this.orderPromotions = orderPromotions;
    }

    public void setOuterSkuId(String outerSkuId) {
        this.outerSkuId = outerSkuId;
    }

    public void setFenxiaoPayment(double fenxiaoPayment) {
        this.fenxiaoPayment = fenxiaoPayment;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setOuterItemId(String outerItemId) {
        this.outerItemId = outerItemId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public String getSkuUniqueCode() {
        return skuUniqueCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setSellerNick(String sellerNick) {
        this.sellerNick = sellerNick;
    }

    public void setPayment(double payment) {
        this.payment = payment;
    }

    public void setDiscountFee(double discountFee) {
        this.discountFee = discountFee;
    }

    public String getOuterSkuId() {
        return outerSkuId;
    }

    public void setSkuPropertiesName(String skuPropertiesName) {
        this.skuPropertiesName = skuPropertiesName;
    }

    public String getOuterItemId() {
        return outerItemId;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getTitle() {
        return title;
    }

    public void setPicThumbPath(String picThumbPath) {
        this.picThumbPath = picThumbPath;
    }

    public String getSellerNick() {
        return sellerNick;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public double getFenxiaoPrice() {
        return fenxiaoPrice;
    }

    public double getFenxiaoPayment() {
        return fenxiaoPayment;
    }

    public double getPrice() {
        return price;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public double getDiscountFee() {
        return discountFee;
    }

    public double getPayment() {
        return payment;
    }

    public String getSkuPropertiesName() {
        return skuPropertiesName;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getPicThumbPath() {
        return picThumbPath;
    }

    public String getItemType() {
        return itemType;
    }

    /**
     * Returns null rather than an empty list when the JSON had no buyer messages. Otherwise it
     * returns the held list itself, so changes a caller makes to it alter this Order.
     */
    public List<BuyerMessage> getBuyerMessages() {
        return buyerMessages;
    }

    public List<OrderPromotion> getOrderPromotions() {
        return orderPromotions;
    }
}
