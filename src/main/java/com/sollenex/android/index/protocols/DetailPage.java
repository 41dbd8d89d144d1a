/*
 * Abstract FrameLayout base for detail pages. Subclasses get their data and callback through
 * setDetailData and setCallback. The base only stores an orientation value and the host activity,
 * which subclasses can read through the protected field.
 */
package com.sollenex.android.index.protocols;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.sollenex.android.common.BaseActivity;

public abstract class DetailPage extends FrameLayout {
    /**
     * Stays 1000 until setViewOriention is called.
     */
    private int viewOriention = 1000;
    protected BaseActivity hostActivity;

    public DetailPage(@NonNull Context context) {
        super(context);
    }

    public void setViewOriention(int viewOriention) {
        this.viewOriention = viewOriention;
    }

    public int getViewOriention() {
        return this.viewOriention;
    }

    public void setHostActivity(BaseActivity baseActivity) {
        this.hostActivity = baseActivity;
    }

    public abstract void setCallback(DetailPageCallback detailPageCallback);
    public abstract void setDetailData(DetailData detailData);
}
