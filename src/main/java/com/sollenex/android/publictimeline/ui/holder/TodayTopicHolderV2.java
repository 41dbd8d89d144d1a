/*
 * Renders a today-topic timeline entry into one of seven alternative layouts that are inflated
 * together in one item view. bind parses the entry's JSON into a PublicTimelineStatus and hides
 * all seven layouts. It then works out the text, boldness, line limit and color from the status, a
 * typeface style stored in preferences and the adapter's read state, and shows and fills the one
 * layout that fits the content. The fragment and adapter are held weakly, and setCallback hands a
 * message handler to every layout.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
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
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.style.TimelineStyle;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapter2;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase1;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase2;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase3;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase4;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase5;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase6;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase7;

import java.lang.ref.WeakReference;

public class TodayTopicHolderV2 extends TimelineHolder {

    public static String REGULAR_TYPE = "REGULAR";
    public static String BOLD_TYPE = "BOLD";

    /**
     * Kept hidden in the layout and shown only while the text width is measured for the one- or
     * two-picture case.
     */
    @BindView(R.id.topic_text_line_count_test)
    TextView textLineCountTest;

    @BindView(R.id.time_line_topic_item_case1)
    TimeLineItemLayoutCase1 timeLineTopicItemCase1;

    @BindView(R.id.time_line_topic_item_case2)
    TimeLineItemLayoutCase2 timeLineTopicItemCase2;

    @BindView(R.id.time_line_topic_item_case3)
    TimeLineItemLayoutCase3 timeLineTopicItemCase3;

    @BindView(R.id.time_line_topic_item_case4)
    TimeLineItemLayoutCase4 timeLineTopicItemCase4;

    /**
     * May be absent from the inflated layout, in which case the binding leaves it null.
     */
    @Nullable
    @BindView(R.id.time_line_topic_item_case5)
    TimeLineItemLayoutCase5 timeLineTopicItemCase5;

    @BindView(R.id.time_line_topic_item_case6)
    TimeLineItemLayoutCase6 timeLineTopicItemCase6;

    @BindView(R.id.time_line_topic_item_case7)
    TimeLineItemLayoutCase7 timeLineTopicItemCase7;

    @BindView(R.id.today_topic_container)
    LinearLayout topicContainer;

    /**
     * Weak references keep the holder from holding the fragment or adapter in memory.
     */
    WeakReference<PublicTimelineItemFragmentV2> fragmentRef;
    WeakReference<PublicTimelineAdapter2> adapterRef;

    public TodayTopicHolderV2(PublicTimelineAdapter2 adapter,
                              PublicTimelineItemFragmentV2 fragment,
                              ViewGroup parent, LayoutInflater inflater) {

        this.itemView = inflater.inflate(R.layout.ugc_timeline_today_hot_item_v2, parent, false);
        // Binding has to follow inflation because it looks up the annotated fields inside
        // itemView.
        ButterKnife.bind(this, this.itemView);
        this.categoryType = CategoryType.TODAY_TOPIC;

        adapterRef = new WeakReference<>(adapter);
        fragmentRef = new WeakReference<>(fragment);
        // Stores the holder on its root view, so code that holds only the view can get back to the
        // holder.
        this.itemView.setTag(this);
    }

    @Override
    public void bind(@NonNull PublicTimelineItemFragmentV2 fragment,
                     @NonNull PublicTimeline timeline,
                     @NonNull PublicTimelineCategory category,
                     int screenWidth,
                     @NonNull ImageLoader imageLoader,
                     @NonNull DisplayImageOptions options) {

        // A null parse result returns before the layouts are hidden, so the view keeps whatever it
        // showed before.
        PublicTimelineStatus status = GsonUtil.getGson().fromJson(timeline.getData(), PublicTimelineStatus.class);
        if (status == null) {
            return;
        }
        int picCount = status.getPic().length;
        // Every layout is hidden first so that only the one picked below ends up visible.
        timeLineTopicItemCase1.setVisibility(View.GONE);
        timeLineTopicItemCase2.setVisibility(View.GONE);
        timeLineTopicItemCase3.setVisibility(View.GONE);
        timeLineTopicItemCase4.setVisibility(View.GONE);
        timeLineTopicItemCase5.setVisibility(View.GONE);
        timeLineTopicItemCase6.setVisibility(View.GONE);
        timeLineTopicItemCase7.setVisibility(View.GONE);

        Spanned desc;

        textLineCountTest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getFootnoteSize(screenWidth));

        // The style is JSON read from preferences; when nothing is stored, a newly constructed
        // TimelineStyle is used instead.
        String typefaceString = PrivilegePreferences.getString(fragment.getContext(), "public_timeline_config_typeface", "");
        TimelineStyle timelineStyle = new TimelineStyle();
        if (!TextUtils.isEmpty(typefaceString)) {
            timelineStyle = GsonUtil.getGson().fromJson(typefaceString, TimelineStyle.class);
        }

        boolean isBold;
        // Without a topic title the description is rendered as HTML at hero size, and it goes
        // through the paid-mention variant only when it contains "paid_mention" and the status is
        // still unread.
        if (TextUtils.isEmpty(status.getTopicTitle())) {
            if (status.getTopicDesc() != null && status.getTopicDesc().contains("paid_mention") && !adapterRef.get().isReaded(status.getStatusId(), false)) {
                desc = SNBHtmlUtil.fromHtmlWithPaidMention(status.getTopicDesc(), fragment.getContext(), false, FontHelper.getHeroSize(screenWidth));
            } else {
                desc = SNBHtmlUtil.fromHtml(status.getTopicDesc(), fragment.getContext(), true, FontHelper.getHeroSize(screenWidth));
            }
            // plain text defaults to regular weight unless the style says otherwise
            isBold = timelineStyle != null && timelineStyle.getText() != null
                    && timelineStyle.getText().getTypeface() != null
                    && !timelineStyle.getText().getTypeface().equals("REGULAR");
        } else {
            // A title takes the description's place and is bold unless the style's title typeface
            // is exactly "REGULAR", the opposite default to the description's.
            desc = Html.fromHtml(status.getTopicTitle());
            isBold = !(timelineStyle != null && timelineStyle.getTitle() != null
                    && timelineStyle.getTitle().getTypeface() != null
                    && timelineStyle.getTitle().getTypeface().equals("REGULAR"));
        }
        // The default of 3 survives only when the style is null; a parsed or newly constructed
        // style supplies its own textLine.
        int textLineCount = 3;
        if (timelineStyle != null) {
            textLineCount = timelineStyle.getTextLine();
        }
        int textColor;
        // Entries the adapter reports as read use the level 4 text color, and unread ones use
        // level 1.
        if (adapterRef.get().isReaded(status.getStatusId(), false)) {
            textColor = ResourceUtils.getThemeColor(R.attr.attr_text_level4_color,
                    fragment.getContext().getTheme());
        } else {
            textColor = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color,
                    fragment.getContext().getTheme());
        }

        // The first matching content wins: a quoted or retweeted status, then an offer, then a
        // cover picture, then zero or three or more pictures, so only entries with one or two
        // pictures reach the width test below.
        if (status.getRetweetedStatus() != null || status.getStatus() != null) {
            timeLineTopicItemCase7.setVisibility(View.VISIBLE);
            timeLineTopicItemCase7.bindData(timeline, status, desc, screenWidth, textColor, adapterRef);
        } else if (status.getOffer() != null) {
            timeLineTopicItemCase6.setVisibility(View.VISIBLE);
            timeLineTopicItemCase6.bindData(timeline, status, category, desc, screenWidth, textColor, isBold ? Typeface.BOLD : Typeface.NORMAL, textLineCount);
        } else if (!TextUtils.isEmpty(status.getCoverPic())) {
            timeLineTopicItemCase5.setVisibility(View.VISIBLE);
            timeLineTopicItemCase5.bindData(timeline, status, category, imageLoader, options, desc, screenWidth, textColor, isBold ? Typeface.BOLD : Typeface.NORMAL, textLineCount);
        } else if (picCount == 0 || picCount >= 3) {
            timeLineTopicItemCase4.setVisibility(View.VISIBLE);
            timeLineTopicItemCase4.bindData(timeline, status, category, imageLoader, options,
                    desc, screenWidth, textColor, isBold ? Typeface.BOLD : Typeface.NORMAL, textLineCount);
        } else {
            // Size and weight are set to match the displayed text so that the measured width is
            // comparable.
            textLineCountTest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getFootnoteSize(screenWidth));
            textLineCountTest.setTypeface(null, isBold ? Typeface.BOLD : Typeface.NORMAL);
            float count = getTextWidthRatio(textLineCountTest, desc);
            // The ratio counts how many available widths the text fills: 900 px of text in a 594
            // px area gives about 1.5, which picks layout case 2, and any ratio above 2 picks case
            // 3.
            if (count <= 1) {
                timeLineTopicItemCase1.setVisibility(View.VISIBLE);
                timeLineTopicItemCase1.bind(timeline, status, category, imageLoader, options, desc, screenWidth, textColor, isBold ? Typeface.BOLD : Typeface.NORMAL);
            } else if (count <= 2) {
                timeLineTopicItemCase2.setVisibility(View.VISIBLE);
                timeLineTopicItemCase2.bind(timeline, status, category, imageLoader, options, desc, screenWidth, textColor, isBold ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                timeLineTopicItemCase3.setVisibility(View.VISIBLE);
                timeLineTopicItemCase3.bind(timeline,status, category, imageLoader, options, desc, screenWidth, textColor, isBold ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
    }

    int[] location = new int[2];

    // Estimates how many lines the text takes by measuring it against the available width
    private float getTextWidthRatio(TextView textView, Spanned text) {
        // Without a context the ratio is reported as 3, which selects layout case 3.
        if (fragmentRef.get().getContext() == null) {
            return 3;
        }
        textView.setVisibility(View.VISIBLE);
        // The available width is the screen width minus 162 dp, so a 1080 px screen at density 3
        // gives 1080 − 486 = 594 px.
        float containerWidth = DensityUtil.getScreenWidth(fragmentRef.get().getContext()) - DensityUtil.dp2px(162);
        // measureText works on the plain string, so spans in the description add no width, and
        // only the paint size and typeface set by the caller count.
        float textWidth = textView.getPaint().measureText(text.toString());
        textView.setVisibility(View.GONE);
        return textWidth / containerWidth;
    }

    /**
     * Layouts 1, 2, 3 and 7 take the handler through msgDispatcher and the others through callback.
     */
    public void setCallback(WeakMessageHandler callback) {
        // The handler is also kept in the inherited field, so the holder itself holds it.
        this.callback = callback;
        timeLineTopicItemCase1.msgDispatcher = callback;
        timeLineTopicItemCase2.msgDispatcher = callback;
        timeLineTopicItemCase3.msgDispatcher = callback;
        timeLineTopicItemCase4.callback = callback;
        timeLineTopicItemCase5.callback = callback;
        timeLineTopicItemCase6.callback = callback;
        timeLineTopicItemCase7.msgDispatcher = callback;
    }
}
