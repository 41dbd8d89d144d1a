/*
 * Holds a looping view pager and its circle page indicator, inflated from the editorial card pager
 * layout and bound by ButterKnife.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.imbryk.viewPager.LoopViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

public class BannerHolder extends TimelineHolder {
    @BindView(R.id.pager)
    public LoopViewPager pager;
    @BindView(R.id.indicator)
    public CirclePageIndicator indicator;

    /**
     * Takes only a Context and inflates without a parent view; categoryType and the view tag are
     * not set here.
     */
    public BannerHolder(Context context) {
        itemView = LayoutInflater.from(context).inflate(R.layout.cmy_editorial_card_pager, null);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(@NonNull PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline model,
                     @NonNull PublicTimelineCategory category, int position, @NonNull ImageLoader imageLoader,
                     @NonNull DisplayImageOptions options) {

    }
}
