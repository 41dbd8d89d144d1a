/*
 * Variant of TimeLineItemLayoutCase1 that swaps in the case3 layout and switches the footer to its
 * plain author summary. Everything else comes from the parent.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.sollenex.android.R;

public class TimeLineItemLayoutCase3 extends TimeLineItemLayoutCase1 {
    public TimeLineItemLayoutCase3(@NonNull Context context) {
        super(context);
    }

    public TimeLineItemLayoutCase3(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineItemLayoutCase3(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initContentView(Context context) {
        // Runs from the parent constructor before field binding, so this layout must hold every id
        // the parent binds.
        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_item_case3, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, params);
    }

    @Override
    protected boolean useAltAuthorInfo() {
        // False makes the footer call buildSummary rather than buildTypedSummary.
        return false;
    }
}
