/*
 * Builds an item's details from one JSON object and keeps them for the getters, which hand back
 * the stored values and list objects themselves. Scalar fields are read with opt calls, so a
 * missing key gives a default instead of an exception. The nested "skus" and "item_imgs" arrays
 * become SkuInfo and ImageInfo lists, one entry per array element, in array order.
 */
package com.youzan.sdk.model.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品明细信息
 */
public class ItemDetail {

    private int numIid;

    private String title;

    private double price;

    private int num;

    private boolean listing;

    private String desc;

    private String picUrl;

    private String detailUrl;

    private String created;

    private List<SkuInfo> skus;

    private List<ImageInfo> itemImgs;


    /**
     * A null json leaves numbers at 0, listing false and every string and list null. Like ItemList,
     * a missing or empty "skus" or "item_imgs" array leaves that list null.
     */
    public ItemDetail(JSONObject json) throws JSONException {
        if (json != null) {
            // A missing or non-numeric "num_iid" gives 0, as "num" does below.
            this.numIid = json.optInt("num_iid");
            // optString gives "" for a missing key, so with a non-null json these strings are ""
            // rather than null.
            this.title = json.optString("title");
            // The explicit 0 matters because optDouble without a fallback gives NaN for a missing
            // or non-numeric "price".
            this.price = json.optDouble("price", 0);
            this.num = json.optInt("num");
            this.listing = json.optBoolean("is_listing");
            this.desc = json.optString("desc");
            this.picUrl = json.optString("pic_url");
            this.detailUrl = json.optString("detail_url");
            this.created = json.optString("created");

            JSONArray skuArray = json.optJSONArray("skus");
            if (skuArray != null && skuArray.length() > 0) {
                // The list is sized to the array, since it gets exactly one entry per element.
                this.skus = new ArrayList<>(skuArray.length());
                for (int i = 0; i < skuArray.length(); i++) {
                    // An element that is not an object comes back as null from optJSONObject and
                    // is passed to SkuInfo as null.
                    skus.add(new SkuInfo(skuArray.optJSONObject(i)));
                }
            }

            JSONArray imageArray = json.optJSONArray("item_imgs");
            if (imageArray != null && imageArray.length() > 0) {
                this.itemImgs = new ArrayList<>(imageArray.length());
                for (int i = 0; i < imageArray.length(); i++) {
                    itemImgs.add(new ImageInfo(imageArray.optJSONObject(i)));
                }
            }
        }
    }

    public int getNumIid() {
        return numIid;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }

    public boolean isListing() {
        return listing;
    }

    public String getDesc() {
        return desc;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getCreated() {
        return created;
    }

    public List<SkuInfo> getSkus() {
        return skus;
    }

    public List<ImageInfo> getItemImgs() {
        return itemImgs;
    }
}
