/*
 * A titled group of profile menu rows from JSON; getList returns the stored list itself, so
 * changes made to it show in this section.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ProfileMenuSection implements Serializable {
    @Expose
    private List<ProfileMenuItem> list;
    @Expose
    private String section;

    public List<ProfileMenuItem> getList() {
        return list;
    }

    public String getSection() {
        return section;
    }
}
