package com.sollenex.android.community.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.sollenex.android.stock.model.StockQuote;

import java.io.Serializable;
import java.util.Map;

public class ShareMessage implements Serializable {
    @Expose
    private Comment comment;
    @Expose
    private Map<String, String> contentMap;
    @Expose
    private int source;
    @Expose
    private StockQuote stock;
    @Expose
    private String text;
    @Expose
    private transient Bitmap thumbImage;
    @Expose
    private String thumbImageUrl;
    @Expose
    private String title;
    @Expose
    private Map<String, String> titleMap;
    @Expose
    private String url;

    public Map<String, String> getContentMap() {
        return contentMap;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, String> getTitleMap() {
        return titleMap;
    }

    public String getUrl() {
        return url;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStock(StockQuote stock) {
        this.stock = stock;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
