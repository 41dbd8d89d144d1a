/*
 * Renders one market flash-news line: its HTML text, the posting time as hours and minutes, and a
 * color that marks important items. The colors are chosen once in the constructor from the current
 * night-mode setting, before the layout is inflated and the views are bound. bind parses the
 * item's JSON into LiveNews, fills the text and time, and applies the highlight or normal color.
 * It then installs a click listener that opens the item's target when there is one and always
 * records an analytics event.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.LiveNews;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 快讯
 */
public class MarketLiveHolder extends TimelineHolder {

    @BindView(R.id.market_live_text)
    TextView marketCell;

    /**
     * The "HH:mm" pattern gives 24-hour time such as 09:05 or 21:30; one instance per holder is
     * reused on every bind.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Day-theme color resources; applyNightMode replaces both when night mode is on.
     */
    private int highlightColorRes = R.color.text_highlight_color;
    private int normalColorRes = R.color.text_level1_color;

    /**
     * Reads the theme only at construction, so a holder keeps its colors if the theme changes
     * later.
     */
    private void applyNightMode(){
        if(ThemeManager.getInstance().isNightMode()){
            normalColorRes = R.color.text_level1_color_night;
            highlightColorRes   = R.color.org;
        }
    }

    public MarketLiveHolder(ViewGroup parent, LayoutInflater inflater) {
        applyNightMode();
        this.itemView = inflater.inflate(R.layout.cmy_timeline_market_live_item, parent, false);
        ButterKnife.bind(this, itemView);
        this.categoryType = CategoryType.STOCK_MARKET_LIVE;
        this.itemView.setTag(this);
    }

    /**
     * Declared after the constructor, but ButterKnife.bind fills it together with the other
     * fields.
     */
    @BindView(R.id.market_live_time)
    TextView marketTime;
    @BindView(R.id.market_live)
    LinearLayout marketContainer;


    @Override
    public void bind(@NonNull final PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline, @NonNull PublicTimelineCategory category, int position, @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions imageOptions) {
        final LiveNews liveNews = GsonUtil.getGson().fromJson(timeline.getData(), LiveNews.class);
        marketCell.setText(SNBHtmlUtil.toSpannedText((CharSequence) liveNews.getText(), fragment.getContext(), true, FontHelper.getWideTitleSize(position)));
        marketCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getInlineSize(position));
        marketTime.setText(timeFormat.format(liveNews.getCreatedAt()));
        // Both branches set the color of the text and the time, because a reused holder would
        // otherwise keep the previous item's color.
        if (liveNews.isImportant()){
            marketCell.setTextColor(ResourceUtils.getColor(highlightColorRes));
            marketTime.setTextColor(ResourceUtils.getColor(highlightColorRes));

        }else {
            marketCell.setTextColor(ResourceUtils.getColor(normalColorRes));
            marketTime.setTextColor(ResourceUtils.getColor(normalColorRes));
        }
        marketContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null target skips navigation, but the tracking event below still
                // fires.
                if (!TextUtils.isEmpty(liveNews.getTarget())){
                    UrlRouter.open(liveNews.getTarget(), fragment.getContext());
                }
                TrackEvent e = new TrackEvent(1100, 10);
                e.addProperty("status_id", String.valueOf(liveNews.getId()));
                EventTracker.track(e);
            }
        });
    }
}
