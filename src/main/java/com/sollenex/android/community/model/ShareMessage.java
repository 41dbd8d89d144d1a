/*
 * Collects what a share action needs: text, a title, a URL, a thumbnail as either a Bitmap or a
 * URL, an optional comment and stock quote, a source code, and two string maps. Callers fill it
 * through the setters and read it back through the getters. It can be passed between Android
 * components as a Parcelable, with the parcel constructor reading fields in the order
 * writeToParcel writes them. The Bitmap is transient and never written to the parcel, so it is
 * dropped both by Gson's default rules and by a parcel round trip, while thumbImageUrl survives
 * both.
 */
package com.sollenex.android.community.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.android.stock.model.StockQuote;

import java.util.Map;

public class ShareMessage implements Parcelable {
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
    /**
     * This is null in any copy rebuilt from a parcel, so a receiver that needs the image must set
     * it again.
     */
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

    public ShareMessage() {
    }

    public Map<String, String> getContentMap() {
        return contentMap;
    }

    /**
     * A shared comment with no text of its own is shared as the comment's text.
     */
    public String getText() {
        // Only null counts as missing, so an empty string set as text is returned as is. With no
        // comment, a null text returns null.
        return text == null && comment != null ? comment.getText() : text;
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

    protected ShareMessage(Parcel in) {
        comment = (Comment) in.readValue(ShareMessage.class.getClassLoader());
        // readValue returns a written map as a HashMap, whatever map type was written, and the
        // cast to String keys and values is unchecked.
        contentMap = (Map<String, String>) in.readValue(ShareMessage.class.getClassLoader());
        source = in.readInt();
        stock = (StockQuote) in.readValue(ShareMessage.class.getClassLoader());
        text = in.readString();
        thumbImageUrl = in.readString();
        title = in.readString();
        titleMap = (Map<String, String>) in.readValue(ShareMessage.class.getClassLoader());
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(comment);
        dest.writeValue(contentMap);
        dest.writeInt(source);
        dest.writeValue(stock);
        dest.writeString(text);
        dest.writeString(thumbImageUrl);
        dest.writeString(title);
        dest.writeValue(titleMap);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareMessage> CREATOR = new Creator<ShareMessage>() {
        @Override
        public ShareMessage createFromParcel(Parcel in) {
            return new ShareMessage(in);
        }

        @Override
        public ShareMessage[] newArray(int size) {
            return new ShareMessage[size];
        }
    };
}
