/*
 * Today's hot-search item, read by Gson, which maps the JSON keys target_url and search_tag onto
 * camel-case fields. The fields are package-private and exposed only through getters.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchTodayHots {

    /**
     * Sets no category, so getCategory returns 0 for items built here.
     */
    public SearchTodayHots(String label, String targetUrl, int searchTag) {
        this.title = label;
        this.targetUrl = targetUrl;
        this.searchTag = searchTag;
    }

    @Expose
    String title;
    @Expose
    @SerializedName("target_url")
    String targetUrl;
    @Expose
    @SerializedName("search_tag")
    int searchTag;
    @Expose
    int category;

    public String getTitle() {
        return title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public int getSearchTag() {
        return searchTag;
    }

    public int getCategory() {
        return category;
    }
}
