/*
 * Holds one image record read from a JSON object. The constructor copies an integer id and five
 * string fields, and plain getters and setters expose them afterwards, with no checks on what is
 * set.
 */
package com.youzan.sdk.model.item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片信息
 */
public class ImageInfo {

    private int id;

    private String created;

    private String url;

    private String thumbnail;

    private String medium;

    private String combine;
    

    /**
     * A null json leaves every field at its Java default (0 and null). Otherwise a missing key
     * gives 0 for id or an empty string for a text field, so a null string here only means no JSON
     * was given.
     */
    public ImageInfo(JSONObject json) throws JSONException {
        if (json != null) {
            this.id = json.optInt("id");
            this.created = json.optString("created");
            this.url = json.optString("url");
            this.thumbnail = json.optString("thumbnail");
            this.medium = json.optString("medium");
            this.combine = json.optString("combine");
        }
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }


    public String getCombine() {
        return combine;
    }

    public void setCombine(String combine) {
        this.combine = combine;
    }
}
