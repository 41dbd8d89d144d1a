package com.sollenex.android.base.util;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;

import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;

/**
 * The search lists' name for the status clicks and exposure tracking of ImageUrlUtil.
 */
public class StatusHelper {

    public static boolean handleStatusClick(Status status, Activity activity, String source) {
        return ImageUrlUtil.handleStatusClick(status, activity, source);
    }

    public static void trackListScroll(int firstVisible, int visibleCount, int headerCount,
                                       LongSparseArray<Long> seen, StatusListAdapter adapter, TrackEvent event) {
        ImageUrlUtil.trackVisibleStatuses(firstVisible, visibleCount, headerCount, seen, adapter, event);
    }
}
