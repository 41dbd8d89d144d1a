package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

public class ABTestModel {

    @Expose
    private String guideType;

    @Expose
    private boolean hotSpot;

    public String getGuideType() {
        return guideType;
    }

    public void setGuideType(String guideType) {
        this.guideType = guideType;
    }

    public boolean isHotSpot() {
        return hotSpot;
    }

    public void setHotSpot(boolean hotSpot) {
        this.hotSpot = hotSpot;
    }
}
