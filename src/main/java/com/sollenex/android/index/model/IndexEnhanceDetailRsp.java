/*
 * Pairs an ExtraGainRsp with a SmartIndexItemRsp, each set through its setter, so both can be
 * handed on as one DetailData. It gives null for both the codes parameter and the type name, and
 * asks for color.
 */
package com.sollenex.android.index.model;

import com.sollenex.android.index.protocols.DetailData;

public class IndexEnhanceDetailRsp implements DetailData{

    /**
     * Both fields are package-private and stay null until their setters are called.
     */
    ExtraGainRsp extraGainRsp;
    SmartIndexItemRsp smartIndexItemRsp;

    public void setExtraGainRsp(ExtraGainRsp extraGainRsp) {
        this.extraGainRsp = extraGainRsp;
    }

    public SmartIndexItemRsp getSmartIndexItemRsp() {
        return smartIndexItemRsp;
    }

    public void setSmartIndexItemRsp(SmartIndexItemRsp smartIndexItemRsp) {
        this.smartIndexItemRsp = smartIndexItemRsp;
    }

    public ExtraGainRsp getExtraGainRsp() {
        return extraGainRsp;
    }

    public String getTypeName() {
        return null;
    }

    @Override
    public String getCodesParam() {
        return null;
    }

    @Override
    public boolean isNeedColor() {
        return true;
    }


}
