/*
 * Turns a list response into ItemDetail objects plus the reported total. The constructor walks the
 * items array, building one ItemDetail per element, and reads total_results on its own.
 */
package com.youzan.sdk.model.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取多个商品数据
 */
public class ItemList {

    private List<ItemDetail> items;

    private int totalResults;

    
    public ItemList(JSONObject json) throws JSONException {
        if (json != null) {
            JSONArray array = json.optJSONArray("items");
            // A missing or empty items array leaves items null rather than an empty list, so
            // callers must null-check getItems(). For example, {"items":[],"total_results":5}
            // gives null items and a total of 5.
            if (array != null && array.length() > 0) {
                this.items = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject yields null for an element that is not an object, and that
                    // null is passed on to ItemDetail.
                    ItemDetail detail = new ItemDetail(array.optJSONObject(i));
                    items.add(detail);
                }
            }
            
            this.totalResults = json.optInt("total_results");
        }
    }

    public List<ItemDetail> getItems() {
        return items;
    }

    public void setItems(List<ItemDetail> items) {
        this.items = items;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }
    
    
}
