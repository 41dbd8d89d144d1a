/*
 * Shows the text row that marks either a refresh point or the end of the timeline, choosing one of
 * two fixed styles from the timeline's category on every bind.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

import java.lang.ref.WeakReference;

public class RefreshHolder extends TimelineHolder {
    /**
     * Held weakly so this holder does not keep the fragment from being collected; bind uses the
     * fragment passed to it.
     */
    WeakReference<PublicTimelineItemFragmentV2> fragmentRef;
    @BindView(R.id.refresh_id)
    TextView refresh;
    @BindView(R.id.refresh_container)
    FrameLayout refreshContainer;

    public RefreshHolder(PublicTimelineItemFragmentV2 fragment, ViewGroup parent, LayoutInflater inflater) {
        itemView = inflater.inflate(R.layout.cmy_timeline_refresh, parent, false);
        ButterKnife.bind(this, itemView);
        categoryType = CategoryType.REFRESH;
        fragmentRef = new WeakReference<>(fragment);
        itemView.setTag(this);
    }

    @Override
    public void bind(
            @NonNull PublicTimelineItemFragmentV2 fragment,
            @NonNull PublicTimeline timeline,
            @NonNull PublicTimelineCategory category,
            int position,
            @NonNull ImageLoader imageLoader,
            @NonNull DisplayImageOptions imageOptions) {
        // Category 9997 gets the refresh prompt with an icon on the right, sized to its intrinsic
        // bounds, and a background from a theme attribute.
        if (timeline.getCategory() == 9997) {
            refresh.setText("上次看到这里 点击刷新");
            refresh.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
            refresh.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.publictimeline_icon_refresh), null);
            refresh.setBackground(ResourceUtils.getDrawableFromTheme(R.attr.attr_refresh_text_bg, fragment.getActivity()));
        } else {
            // The else branch resets colour, icon and background explicitly because the holder is
            // recycled; without it a row that last showed the refresh prompt would keep its icon
            // and background.
            refresh.setText("见底了，先休息一下吧");
            refresh.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level3_color, fragment.getActivity()));
            refresh.setCompoundDrawables(null, null, null, null);
            refresh.setBackground(null);
        }
    }
}
