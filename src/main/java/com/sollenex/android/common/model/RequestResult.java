package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RequestResult implements Serializable {
    @Expose
    private boolean message;
    @Expose
    private boolean success;

    public boolean getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
