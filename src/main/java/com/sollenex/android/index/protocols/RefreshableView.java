/*
 * Abstract vertical LinearLayout for views that are refreshed, fed coupon JSON and typed titles,
 * or updated with a string and an object.
 */
package com.sollenex.android.index.protocols;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;

import java.util.List;

public abstract class RefreshableView<T> extends LinearLayout {
    public abstract void refresh();

    public RefreshableView(Context context) {
        super(context);
        // Set in the base constructor, so every subclass lays out its children vertically.
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public abstract void setCouponData(JsonElement jsonElement);

    public abstract void setTitles(List<T> list);

    public abstract void update(String str, Object obj);
}
