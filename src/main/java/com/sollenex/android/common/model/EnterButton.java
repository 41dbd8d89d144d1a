/*
 * Read-only entry button description parsed from JSON: a label, light and dark image links, a
 * target URL and a version string. The class has no setters, so its fields are filled by Gson
 * through the Expose fields.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class EnterButton implements Serializable {
    @Expose
    private String buttonName;
    @Expose
    private String imageLink_3x;
    @Expose
    private String imageLink_3x_dark;
    @Expose
    private String targetUrl;
    @Expose
    private String version;

    public String getButtonName() {
        return buttonName;
    }

    public String getImageLink_3x() {
        return imageLink_3x;
    }

    public String getImageLink_3x_dark() {
        return imageLink_3x_dark;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getVersion() {
        return version;
    }
}
