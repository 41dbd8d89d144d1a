/*
 * Plain Gson bean for one splash screen: a drawable name plus highlight and footer text. Each
 * field has a getter and a setter with no checks. The fields stay null until they are set.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

public class SplashModel {
    @Expose
    private String drawableName;
    @Expose
    private String highlightText;
    @Expose
    private String footText;

    public String getDrawableName() {
        return drawableName;
    }

    public void setDrawableName(String drawableName) {
        this.drawableName = drawableName;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    public String getFootText() {
        return footText;
    }

    public void setFootText(String footText) {
        this.footText = footText;
    }
}
