/*
 * Holds one tag record copied from a JSON object. The constructor reads two integer and six string
 * fields, and plain getters and setters expose them. TagList builds one of these for each element
 * of its tags array.
 */
package com.youzan.sdk.model.item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签明细信息
 */
public class TagInfo {

    private int id;

    private String name;

    private String type;

    private String created;

    private int itemNum;

    private String tagUrl;

    private String shareUrl;

    private String desc;

    
    /**
     * TagList passes a null json for array elements that are not objects. A null json leaves id
     * and itemNum at 0 and every string null. A non-null json turns absent text keys into empty
     * strings instead, so a null name means no object was present, while an empty name means the
     * key was missing.
     */
    public TagInfo(JSONObject json) throws JSONException {
        if (json != null) {
            this.id = json.optInt("id");
            this.name = json.optString("name");
            this.type = json.optString("type");
            this.created = json.optString("created");
            this.itemNum = json.optInt("item_num");
            this.tagUrl = json.optString("tag_url");
            this.shareUrl = json.optString("share_url");
            this.desc = json.optString("desc");
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }


    public int getItemNum() {
        return itemNum;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }


    public String getTagUrl() {
        return tagUrl;
    }

    public void setTagUrl(String tagUrl) {
        this.tagUrl = tagUrl;
    }


    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }


    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
