/*
 * Wraps a single content string read from JSON; it is read-only.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ShareContent implements Serializable {
    @Expose
    private String content;

    public String getContent() {
        return content;
    }
}
