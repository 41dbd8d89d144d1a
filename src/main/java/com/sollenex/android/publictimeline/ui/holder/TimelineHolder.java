/*
 * Abstract base for timeline item holders: each subclass keeps its inflated root in itemView,
 * records its CategoryType and fills its views from a timeline entry in bind.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

public abstract class TimelineHolder {
    public CategoryType categoryType;

    public View itemView;

    /**
     * A subclass may set this to pass a message handler on to its child views.
     */
    protected WeakMessageHandler callback;

    /**
     * categoryType starts as UNKNOWN and stays that way unless a subclass constructor assigns its
     * own.
     */
    public  TimelineHolder() {
        this.categoryType = CategoryType.UNKNOWN;
    }

    public abstract void bind(@NonNull PublicTimelineItemFragmentV2 fragment,
                              @NonNull PublicTimeline timeline,
                              @NonNull PublicTimelineCategory category,
                              int screenWidth,
                              @NonNull ImageLoader imageLoader,
                              @NonNull DisplayImageOptions options);
}
