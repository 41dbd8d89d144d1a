package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InterestSubject implements Serializable {
    @Expose
    private String iconUrl;
    @Expose
    private long id;
    @Expose
    private String name;
    @Expose
    private boolean selected;
    @Expose
    private String selectedIconUrl;
    @Expose
    private String targetPage;

    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getSelected() {
        return selected;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl;
    }

    public String getTargetPage() {
        return targetPage;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
