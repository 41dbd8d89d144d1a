/*
 * Generic server reply from JSON: a success flag, which stays false when absent, and an optional
 * message.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RequestResult implements Serializable {
    @Expose
    private String message;
    @Expose
    private boolean success;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
