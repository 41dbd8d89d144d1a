/*
 * Tags a list section with one of the integer kind constants; the kind is fixed when the object is
 * built, while the two sort fields stay public and mutable.
 */
package com.sollenex.android.trade.model;

public class SectionItem {
    public static final int SECTIONTYPE_EMPTY = 0;
    public static final int SECTIONTYPE_HS = 1;
    public static final int SECTIONTYPE_REPO = 3;
    public static final int SECTIONTYPE_HK_TRADABLE = 4; // 港股通
    public static final int SECTIONTYPE_ON_KEY_CLEAR = 5; // 一键清仓

    public int sortType = 0;
    public int sortLine = 0;

    /**
     * No setter exists, so the kind passed to the constructor lasts for the object's lifetime.
     */
    private int sectionType;

    public SectionItem(int sectionType) {
        this.sectionType = sectionType;
    }

    public int getSectionType() {
        return this.sectionType;
    }
}
