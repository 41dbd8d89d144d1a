package com.sollenex.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

/**
 * A BaseFragment that is told when the pull-down ad of a page changes: a local broadcast of
 * ACTION_PULL_DOWN_AD_UPDATED with the page id in EXTRA_PAGE_ID calls updatePullDownAd.
 */
public abstract class BaseFragmentSupportNotice extends BaseFragment {
    public static final String ACTION_PULL_DOWN_AD_UPDATED = "com.sollenex.android.action.PULL_DOWN_AD_UPDATED";
    public static final String EXTRA_PAGE_ID = "extra_page_id";

    /**
     * The page this fragment shows ads for, e.g. "quote".
     */
    protected String mPageId;

    private final BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                updatePullDownAd(intent.getStringExtra(EXTRA_PAGE_ID));
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(noticeReceiver,
                new IntentFilter(ACTION_PULL_DOWN_AD_UPDATED));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(noticeReceiver);
        super.onDestroy();
    }

    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    /**
     * Called with the id of the page whose pull-down ad changed; subclasses pass it on to the
     * list that shows the ad.
     */
    protected void updatePullDownAd(String pageId) {
    }
}
