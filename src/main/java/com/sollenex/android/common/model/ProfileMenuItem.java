/*
 * Read-only profile menu row filled from JSON: icon, name, title and URL, plus a badge flag and a
 * separate badge message. Nothing ties the two badge fields together, so either can be set without
 * the other.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ProfileMenuItem implements Serializable {
    @Expose
    private boolean badge;
    @Expose
    private String badgeMsg;
    @Expose
    private String icon;
    @Expose
    private String name;
    @Expose
    private String title;
    @Expose
    private String url;

    public String getBadgeMsg() {
        return badgeMsg;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isBadge() {
        return badge;
    }
}
