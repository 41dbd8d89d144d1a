/*
 * Response of a file upload: a message and the resulting URL, read-only and filled from JSON
 * through Expose fields.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FileUploadResult implements Serializable {
    @Expose
    private String message;
    @Expose
    private String url;

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
