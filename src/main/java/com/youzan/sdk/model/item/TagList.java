/*
 * Turns a tag list response into TagInfo objects plus the reported total. The constructor walks
 * the tags array and reads total_results independently of it.
 */
package com.youzan.sdk.model.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取多个标签数据
 */
public class TagList {

    private List<TagInfo> tags;

    private int totalResults;

    
    public TagList(JSONObject json) throws JSONException {
        if (json != null) {
            JSONArray array = json.optJSONArray("tags");
            // A missing or empty tags array leaves the list null, not empty, but total_results is
            // still read. For example, {"tags":[],"total_results":3} yields null tags and a total
            // of 3.
            if (array != null && array.length() > 0) {
                this.tags = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    TagInfo tag = new TagInfo(array.optJSONObject(i));
                    tags.add(tag);
                }
            }
            
            this.totalResults = json.optInt("total_results");
        }
    }

    public List<TagInfo> getTags() {
        return tags;
    }

    public void setTags(List<TagInfo> tags) {
        this.tags = tags;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }
    
    
}
