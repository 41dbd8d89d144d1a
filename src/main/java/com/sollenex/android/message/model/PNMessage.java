/*
 * Payload of a pushed notice, a type code and a text, filled by PNMessageParser; Serializable, so
 * it can be put into an Intent or Bundle.
 */
package com.sollenex.android.message.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PNMessage implements Serializable {
    @Expose
    private String text;
    @Expose
    private int type;

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }
}
