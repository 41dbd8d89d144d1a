/*
 * Describes one piece of parsed text content: its kind (TEXT, IMAGE or GIF), the source text, an
 * optional URL and picture size, and a resource download state.
 */
package com.sollenex.android.community.model;

public class SNBTextItem {
    /**
     * Values for resourceState. Image and GIF items each have their own downloading and downloaded
     * pair.
     */
    public final static int DEFAULT = 0;
    public final static int IMAGE_DOWNLOADING = 1;
    public final static int IMAGE_DOWNLOADED = 2;
    public final static int GIF_DOWNLOADING = 3;
    public final static int GIF_DOWNLOADED = 4;


    /**
     * Values for type. They start at 1001 so they do not overlap the 0 to 4 resource state codes.
     */
    public final static int TEXT = 1001;
    public final static int IMAGE = 1002;
    public final static int GIF = 1003;

    private int type;
    private String originText;
    private String url;
    private PicSize picSize;
    /**
     * Starts at DEFAULT (0) until a caller moves it through the downloading states.
     */
    private int resourceState = 0;

    public SNBTextItem(int type, String originText) {
        this.type = type;
        this.originText = originText;
    }

    /**
     * Used for IMAGE and GIF items that carry a resource URL. The two-argument constructor leaves
     * url null.
     */
    public SNBTextItem(int type, String originText, String url) {
        this.type = type;
        this.originText = originText;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOriginText() {
        return originText;
    }

    public void setOriginText(String originText) {
        this.originText = originText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public PicSize getPicSize() {
        return picSize;
    }

    public void setPicSize(PicSize picSize) {
        this.picSize = picSize;
    }

    public int getResourseState() {
        return resourceState;
    }

    public void setResourseState(int resourseState) {
        this.resourceState = resourseState;
    }
}
