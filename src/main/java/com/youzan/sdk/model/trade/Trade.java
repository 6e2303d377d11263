/*
 * Holds one trade returned by the API and is the root of this model. Its constructor reads the
 * trade's own keys, then builds an Order for each element of orders, a CouponDetail for each
 * element of coupon_details and a PromotionDetail for each element of promotion_details; Order in
 * turn builds BuyerMessage and OrderPromotion entries. Scalars are read with optInt, optDouble and
 * optString, so absent keys do not throw. Each list stays null unless its JSON array has at least
 * one element, and the setters replace fields and list references directly.
 */
package com.youzan.sdk.model.trade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trade {
    /**
     * 订单ID
     */
    private String tradeId;
    /**
     * 商品数量
     */
    private int itemCount;
    /**
     * 商品ID
     */
    private int numIid;
    /**
     * 商品价格
     */
    private double price;
    /**
     * 商品图片URL
     */
    private String picPath;
    /**
     * 商品缩略图片URL
     */
    private String picThumbPath;
    /**
     * 商品标题
     */
    private String title;
    /**
     * 订单类型
     */
    private String type;
    /**
     * 买家用户的微信ID
     */
    private int weixinUserId;
    /**
     * 买家渠道
     */
    private int buyerType;
    /**
     * 买家粉丝ID
     */
    private int buyerId;
    /**
     * 买家昵称
     */
    private String buyerNick;
    /**
     * 买家留言
     */
    private String buyerMessage;
    /**
     * 商家Flag
     */
    private String sellerFlag;
    /**
     * 卖家备注
     */
    private String tradeMemo;
    /**
     * 收货人的所在城市
     */
    private String receiverCity;
    /**
     * 收货人的所在地区
     */
    private String receiverDistrict;
    /**
     * 收货人的姓名
     */
    private String receiverName;
    /**
     * 收货人的所在省份
     */
    private String receiverState;
    /**
     * 收货人的详细地址
     */
    private String receiverAddress;
    /**
     * 收货人的邮编
     */
    private String receiverZip;
    /**
     * 收货人的手机号码
     */
    private String receiverMobile;
    /**
     * 交易附言
     */
    private String feedback;
    /**
     * 退款状态
     */
    private String refundState;
    /**
     * 交易外部编号
     */
    private String outerTid;
    /**
     * 订单状态
     */
    private String status;
    /**
     * 物流方式
     */
    private String shippingType;
    /**
     * 运费
     */
    private double postFee;
    /**
     * 总金额
     */
    private double totalFee;
    /**
     * 退款金额
     */
    private double refundedFee;
    /**
     * 优惠金额
     */
    private double discountFee;
    /**
     * 应付金额
     */
    private double payment;
    /**
     * 创建时间
     */
    private String created;
    /**
     * 最后更新时间
     */
    private String updateTime;
    /**
     * 付款时间
     */
    private String payTime;
    /**
     * 付款类型
     */
    private String payType;
    /**
     * 发货时间
     */
    private String consignTime;
    /**
     * 签收时间
     */
    private String signTime;
    /**
     * 买家选择的地区
     */
    private String buyerArea;
    /**
     * 订单收取的调整金额
     */
    private double adjustFee;
    /**
     * 子订单列表
     */
    private String subTrades;
    /**
     * 分销利润
     */
    private double profit;
    /**
     * 处理标记
     */
    private int handled;
    /**
     * 商品信息列表
     */
    private List<Order> orders;
    /**
     * 优惠券详情列表
     */
    private List<CouponDetail> couponDetails;
    /**
     * 优惠详情列表
     */
    private List<PromotionDetail> promotionDetails;
    /**
     * 自提信息
     */
    private PickupInfo pickupInfo;

    /**
     * A null object leaves every field at its Java default, zero for numbers and null for strings
     * and lists, and no nested object is built.
     */
    public Trade(JSONObject response) throws JSONException {
        if (response != null) {
            // The trade id is kept as a string from tid and is exposed through getTid and setTid
            // rather than accessors named after the field.
            this.tradeId = response.optString("tid");
            // optInt returns 0 for a missing or non-numeric value, so itemCount, numIid,
            // weixinUserId, buyerType, buyerId and handled all read 0 when absent.
            this.itemCount = response.optInt("num");
            this.numIid = response.optInt("num_iid");
            // optDouble with no default returns NaN for a missing or non-numeric key, so price is
            // NaN rather than 0 when absent. NaN compares false with every number, and adding it
            // to a total makes the total NaN.
            this.price = response.optDouble("price");
            this.picPath = response.optString("pic_path");
            this.picThumbPath = response.optString("pic_thumb_path");
            this.title = response.optString("title");
            this.type = response.optString("type");
            this.weixinUserId = response.optInt("weixin_user_id");
            this.buyerType = response.optInt("buyer_type");
            this.buyerId = response.optInt("buyer_id");
            this.buyerNick = response.optString("buyer_nick");
            // buyer_message is a single string on the trade, separate from the BuyerMessage list
            // that each Order builds from buyer_messages.
            this.buyerMessage = response.optString("buyer_message");
            this.sellerFlag = response.optString("seller_flag");
            this.tradeMemo = response.optString("trade_memo");
            // The receiver address is stored in parts (state, city, district, detail line and
            // zip), and no field holds them joined.
            this.receiverCity = response.optString("receiver_city");
            this.receiverDistrict = response.optString("receiver_district");
            this.receiverName = response.optString("receiver_name");
            this.receiverState = response.optString("receiver_state");
            this.receiverAddress = response.optString("receiver_address");
            this.receiverZip = response.optString("receiver_zip");
            this.receiverMobile = response.optString("receiver_mobile");
            this.feedback = response.optString("feedback");
            this.refundState = response.optString("refund_state");
            this.outerTid = response.optString("outer_tid");
            this.status = response.optString("status");
            this.shippingType = response.optString("shipping_type");
            // The explicit 0 default keeps post_fee and total_fee at 0 when absent, unlike price,
            // payment and adjust_fee.
            this.postFee = response.optDouble("post_fee", 0);
            this.totalFee = response.optDouble("total_fee", 0);
            // Refund and discount amounts keep their fractions, like the other fees.
            this.refundedFee = response.optDouble("refunded_fee", 0);
            this.discountFee = response.optDouble("discount_fee", 0);
            // payment has no default, so a missing value becomes NaN: for example, a totalFee of
            // 100.0 minus a missing payment yields NaN, not 100.0.
            this.payment = response.optDouble("payment");
            // Timestamps stay as the strings the response carries; parsing them is left to
            // callers.
            this.created = response.optString("created");
            this.updateTime = response.optString("update_time");
            this.payTime = response.optString("pay_time");
            this.payType = response.optString("pay_type");
            this.consignTime = response.optString("consign_time");
            this.signTime = response.optString("sign_time");
            this.buyerArea = response.optString("buyer_area");
            // adjust_fee also has no default and becomes NaN when absent, whereas profit below
            // falls back to 0.
            this.adjustFee = response.optDouble("adjust_fee");
            // sub_trades is read with optString, so whatever JSON it holds is kept in string form
            // rather than parsed into objects.
            this.subTrades = response.optString("sub_trades");
            this.profit = response.optDouble("profit", 0);
            this.handled = response.optInt("handled");
            // order array
            JSONArray orderArray = response.optJSONArray("orders");
            // The length must be above 0, so an empty orders array leaves orders null rather than
            // an empty list; callers must null-check getOrders.
            if (orderArray != null && orderArray.length() > 0) {
                // The list is sized to the array, and the loop adds one Order per index, so the
                // list size equals the array length.
                this.orders = new ArrayList<>(orderArray.length());
                for (int i = 0; i < orderArray.length(); i++) {
                    // optJSONObject returns null for a non-object element, and Order then builds
                    // an entry with all defaults instead of skipping it. For example, an array of
                    // three where one entry is a string still gives three Orders.
                    this.orders.add(new Order(orderArray.optJSONObject(i)));
                }
            }
            // coupon detail array
            JSONArray couponDetailArray = response.optJSONArray("coupon_details");
            // The same rule applies as for orders: an absent, non-array or empty coupon_details
            // leaves couponDetails null.
            if (couponDetailArray != null && couponDetailArray.length() > 0) {
                this.couponDetails = new ArrayList<>(couponDetailArray.length());
                for (int i = 0; i < couponDetailArray.length(); i++) {
                    // Each coupon keeps its discount as a string, so adding couponDetails up
                    // against the double discountFee needs a parse per entry.
                    this.couponDetails.add(new CouponDetail(couponDetailArray.optJSONObject(i)));
                }
            }
            // promotion detail array
            JSONArray promotionDetailArray = response.optJSONArray("promotion_details");
            // promotionDetails likewise stays null unless promotion_details has at least one
            // element.
            if (promotionDetailArray != null && promotionDetailArray.length() > 0) {
                this.promotionDetails = new ArrayList<>(promotionDetailArray.length());
                for (int i = 0; i < promotionDetailArray.length(); i++) {
                    // A non-object element still yields a PromotionDetail, with all six of its
                    // fields null.
                    this.promotionDetails.add(new PromotionDetail(promotionDetailArray.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * Returns the value read from tid as a string; it is the library's default string when tid was
     * absent.
     */
    public String getTid() {
        return tradeId;
    }

    /**
     * Writes tradeId, the same field getTid reads; no setter is named after tradeId itself.
     */
    public void setTid(String tid) {
        this.tradeId = tid;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getNumIid() {
        return numIid;
    }

    public void setNumIid(int numIid) {
        this.numIid = numIid;
    }

    /**
     * May return NaN when the response lacked price, because the constructor reads it with no
     * default.
     */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getPicThumbPath() {
        return picThumbPath;
    }

    public void setPicThumbPath(String picThumbPath) {
        this.picThumbPath = picThumbPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWeixinUserId() {
        return weixinUserId;
    }

    public void setWeixinUserId(int weixinUserId) {
        this.weixinUserId = weixinUserId;
    }

    public int getBuyerType() {
        return buyerType;
    }

    public void setBuyerType(int buyerType) {
        this.buyerType = buyerType;
    }

    public int getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(int buyerId) {
        this.buyerId = buyerId;
    }

    public String getBuyerNick() {
        return buyerNick;
    }

    public void setBuyerNick(String buyerNick) {
        this.buyerNick = buyerNick;
    }

    /**
     * Returns the trade-level message string, not the per-line messages held by each Order.
     */
    public String getBuyerMessage() {
        return buyerMessage;
    }

    public void setBuyerMessage(String buyerMessage) {
        this.buyerMessage = buyerMessage;
    }

    public String getSellerFlag() {
        return sellerFlag;
    }

    public void setSellerFlag(String sellerFlag) {
        this.sellerFlag = sellerFlag;
    }

    public String getTradeMemo() {
        return tradeMemo;
    }

    public void setTradeMemo(String tradeMemo) {
        this.tradeMemo = tradeMemo;
    }

    public String getReceiverCity() {
        return receiverCity;
    }

    public void setReceiverCity(String receiverCity) {
        this.receiverCity = receiverCity;
    }

    public String getReceiverDistrict() {
        return receiverDistrict;
    }

    public void setReceiverDistrict(String receiverDistrict) {
        this.receiverDistrict = receiverDistrict;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverState() {
        return receiverState;
    }

    public void setReceiverState(String receiverState) {
        this.receiverState = receiverState;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getReceiverZip() {
        return receiverZip;
    }

    public void setReceiverZip(String receiverZip) {
        this.receiverZip = receiverZip;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getRefundState() {
        return refundState;
    }

    public void setRefundState(String refundState) {
        this.refundState = refundState;
    }

    public String getOuterTid() {
        return outerTid;
    }

    public void setOuterTid(String outerTid) {
        this.outerTid = outerTid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShippingType() {
        return shippingType;
    }

    public void setShippingType(String shippingType) {
        this.shippingType = shippingType;
    }

    public double getPostFee() {
        return postFee;
    }

    public void setPostFee(double postFee) {
        this.postFee = postFee;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }

    public double getRefundedFee() {
        return refundedFee;
    }

    public void setRefundedFee(double refundedFee) {
        this.refundedFee = refundedFee;
    }

    public double getDiscountFee() {
        return discountFee;
    }

    public void setDiscountFee(double discountFee) {
        this.discountFee = discountFee;
    }

    /**
     * May return NaN rather than 0 when the response lacked payment, since it is read with no
     * default.
     */
    public double getPayment() {
        return payment;
    }

    public void setPayment(double payment) {
        this.payment = payment;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getConsignTime() {
        return consignTime;
    }

    public void setConsignTime(String consignTime) {
        this.consignTime = consignTime;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getBuyerArea() {
        return buyerArea;
    }

    public void setBuyerArea(String buyerArea) {
        this.buyerArea = buyerArea;
    }

    public PickupInfo getPickupInfo() {
        return pickupInfo;
    }

    public void setPickupInfo(PickupInfo pickupInfo) {
        this.pickupInfo = pickupInfo;
    }

    /**
     * May return NaN when adjust_fee was absent; profit and the other fees default to 0 instead.
     */
    public double getAdjustFee() {
        return adjustFee;
    }

    public void setAdjustFee(double adjustFee) {
        this.adjustFee = adjustFee;
    }

    /**
     * Returns the raw string form of sub_trades, not parsed entries; the parsed line items are in
     * getOrders.
     */
    public String getSubTrades() {
        return subTrades;
    }

    public void setSubTrades(String subTrades) {
        this.subTrades = subTrades;
    }

    public double getProfit() {
        return profit;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public int getHandled() {
        return handled;
    }

    public void setHandled(int handled) {
        this.handled = handled;
    }

    /**
     * Returns the held list itself, or null when the response had no orders. Callers must check
     * for null, and changes they make to the list alter this Trade.
     */
    public List<Order> getOrders() {
        return orders;
    }

    /**
     * Stores the given reference without copying, so the caller and this Trade share one list.
     */
    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    /**
     * Null when coupon_details was absent or empty; otherwise one entry per array element, in
     * array order.
     */
    public List<CouponDetail> getCouponDetails() {
        return couponDetails;
    }

    public void setCouponDetails(List<CouponDetail> couponDetails) {
        this.couponDetails = couponDetails;
    }

    /**
     * Null when promotion_details was absent or empty; otherwise one PromotionDetail per element,
     * in array order.
     */
    public List<PromotionDetail> getPromotionDetails() {
        return promotionDetails;
    }

    public void setPromotionDetails(List<PromotionDetail> promotionDetails) {
        this.promotionDetails = promotionDetails;
    }
}
