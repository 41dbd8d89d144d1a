/*
 * Response of a photo upload: file name, URL and dimensions. Width and height arrive as strings,
 * so they need parsing before use as numbers.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PhotoUploadResult implements Serializable {
    @Expose
    private String filename;
    @Expose
    private String height;
    @Expose
    private String url;
    @Expose
    private String width;

    public String getFilename() {
        return filename;
    }

    public String getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public String getWidth() {
        return width;
    }
}
