/*
 * Variant of TimeLineItemLayoutCase1 that swaps in the case2 layout and keeps the alternate footer
 * author line. Binding and filling come from the parent class.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.sollenex.android.R;

public class TimeLineItemLayoutCase2 extends TimeLineItemLayoutCase1 {
    public TimeLineItemLayoutCase2(@NonNull Context context) {
        super(context);
    }

    public TimeLineItemLayoutCase2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineItemLayoutCase2(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initContentView(Context context) {
        // Runs from the parent constructor before field binding, so this layout must hold every id
        // the parent binds.
        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_item_case2, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, params);
    }

    @Override
    protected boolean useAltAuthorInfo() {
        // Same as the parent, so the footer uses buildTypedSummary.
        return true;
    }
}
