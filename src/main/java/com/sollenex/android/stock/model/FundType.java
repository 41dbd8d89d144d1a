package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FundType implements Serializable {
    @Expose
    private int parentType;
    @Expose
    private String type;
    @Expose
    private String typeName;

    public int getParentType() {
        return parentType;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
