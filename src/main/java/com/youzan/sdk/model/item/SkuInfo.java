/*
 * Holds one SKU record that the constructor copies from a JSON object and that plain getters and
 * setters then expose. When a key is absent, integer fields default to 0, text fields to an empty
 * string and price to 0. A null json leaves all fields at Java defaults (0, 0.0 and null), which
 * lets callers tell "no JSON" apart from "key missing". Nothing is validated, so stock and price
 * take whatever number the JSON holds.
 */
package com.youzan.sdk.model.item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sku明细信息
 */
public class SkuInfo {

    private String outerId;

    private int skuId;

    private String skuUniqueCode;

    private int numIid;

    private int stock;

    private String propertiesName;

    /**
     * Read with optString, so a nested JSON value under this key is kept as its text form rather
     * than parsed into objects.
     */
    private String propertiesNameJson;

    private int withHoldQuantity;

    private double price;

    private String created;

    private String modified;

    
    public SkuInfo(JSONObject json) throws JSONException {
        if (json != null) {
            this.outerId = json.optString("outer_id");
            this.skuId = json.optInt("sku_id");
            this.skuUniqueCode = json.optString("sku_unique_code");
            this.numIid = json.optInt("num_iid");
            // The stock field is filled from the JSON key quantity, not a key named stock.
            // Renaming either side without the other silently leaves stock at 0.
            this.stock = json.optInt("quantity");
            this.propertiesName = json.optString("properties_name");
            this.propertiesNameJson = json.optString("properties_name_json");
            this.withHoldQuantity = json.optInt("with_hold_quantity");
            // The explicit default makes a missing or non-numeric price come out as 0. A numeric
            // string such as "12.50" is converted by optDouble to 12.5.
            this.price = json.optDouble("price", 0);
            this.created = json.optString("created");
            this.modified = json.optString("modified");
        }
    }

    public String getOuterId() {
        return outerId;
    }

    public void setOuterId(String outerId) {
        this.outerId = outerId;
    }


    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }


    public String getSkuUniqueCode() {
        return skuUniqueCode;
    }

    public void setSkuUniqueCode(String skuUniqueCode) {
        this.skuUniqueCode = skuUniqueCode;
    }


    public int getNumIid() {
        return numIid;
    }

    public void setNumIid(int numIid) {
        this.numIid = numIid;
    }


    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }


    public String getPropertiesName() {
        return propertiesName;
    }

    public void setPropertiesName(String propertiesName) {
        this.propertiesName = propertiesName;
    }


    public String getPropertiesNameJson() {
        return propertiesNameJson;
    }

    public void setPropertiesNameJson(String propertiesNameJson) {
        this.propertiesNameJson = propertiesNameJson;
    }


    public int getWithHoldQuantity() {
        return withHoldQuantity;
    }

    public void setWithHoldQuantity(int withHoldQuantity) {
        this.withHoldQuantity = withHoldQuantity;
    }


    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }


    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }


    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }
}
