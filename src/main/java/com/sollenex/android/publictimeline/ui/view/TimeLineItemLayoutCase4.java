/*
 * Binds one timeline entry into an inflated layout: an optional tag row, styled topic text, a
 * strip of three images when the status has at least three pictures, an optional "+N" overlay, and
 * a footer. The constructor inflates the layout first and only then calls ButterKnife.bind,
 * because binding looks the views up inside the inflated hierarchy. A caller sets callback and
 * then calls bindData for each item. bindData hands callback to the footer only during that call,
 * so a callback assigned later reaches the footer only on the next bindData.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;

public class TimeLineItemLayoutCase4 extends FrameLayout {
    @BindView(R.id.topic_tag_layout)
    LinearLayout topicTagLayout;
    @BindView(R.id.topic_tag)
    TextView topicTagText;
    @BindView(R.id.topic_text)
    SnowBallTextView topicText;
    @BindView(R.id.topic_multiple_image_container)
    LinearLayout multipleImageLayout;
    @BindView(R.id.time_line_topic_footer)
    TimeLineItemFooter topicFooter;
    @BindView(R.id.cover)
    View cover;
    @BindView(R.id.more_count)
    TextView moreCount;
    @BindViews({R.id.image1, R.id.image2, R.id.image3})
    ImageView[] imageViews;

    protected View inflatedView;

    /**
     * Copied into topicFooter.msgDispatcher at the end of each bindData; assigning it later does
     * not update the footer until the next bind.
     */
    public WeakMessageHandler callback;

    public TimeLineItemLayoutCase4(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineItemLayoutCase4(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineItemLayoutCase4(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
        // Must follow inflateLayout: each required view lookup throws if its id is not yet in this
        // view's children.
        ButterKnife.bind(this);
    }


    protected void inflateLayout(Context context) {
        // Inflating with a null root drops the XML root's own layout params, which is why explicit
        // MATCH_PARENT params are built and passed to addView.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_item_case4, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(inflatedView, lp);
    }

    /**
     * 绑定数据
     */
    public void bindData(PublicTimeline timeline, PublicTimelineStatus status, PublicTimelineCategory item,
                         ImageLoader imageLoader, DisplayImageOptions options,
                         Spanned spanText, int fontSize, int textColor, int typeFace, int lineCount) {
        // TextUtils.isEmpty is true for both null and "", so either one hides the whole tag row.
        if (TextUtils.isEmpty(status.getTag())) {
            topicTagLayout.setVisibility(View.GONE);
        } else {
            topicTagLayout.setVisibility(View.VISIBLE);
            topicTagText.setText(status.getTag());
        }
        topicText.setTextColor(textColor);
        topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getFootnoteSize(fontSize));
        // A null typeface with a style int makes TextView pick the default font family in that
        // style, for example bold.
        topicText.setTypeface(null, typeFace);
        topicText.setText(spanText);
        topicText.setMaxLines(lineCount);
        // With fewer than three pictures, for example two, the image strip is hidden rather than
        // shown partly filled.
        int pictureLength = status.getPic().length;
        if (pictureLength >= 3) {
            multipleImageLayout.setVisibility(View.VISIBLE);
            for (int index = 0; index < 3; index++) {
                // Each ImageView's tag remembers the URL it last loaded. When a recycled view is
                // bound again to the same picture, the load is skipped; a null tag on first use
                // never equals the URL, so the image loads.
                if (!status.getPic()[index].equals(imageViews[index].getTag())) {
                    imageLoader.displayImage(status.getPic()[index], imageViews[index], options);
                    // The tag is set right after the load is requested, so the next bind compares
                    // against this URL even if the load is still running.
                    imageViews[index].setTag(status.getPic()[index]);
                }
            }
            // The overlay appears only when there are extra pictures and no topic title. For
            // example, five pictures and an empty title give "+2"; five pictures with a title show
            // no overlay.
            if (pictureLength > 3 && TextUtils.isEmpty(status.getTopicTitle())) {
                cover.setVisibility(View.VISIBLE);
                moreCount.setVisibility(View.VISIBLE);
                moreCount.setText("+" + (pictureLength - 3));
            } else {
                cover.setVisibility(View.GONE);
                moreCount.setVisibility(View.GONE);
            }
        } else {
            // Hiding the strip leaves the image views' tags and bitmaps as they were, so a later
            // bind with the same URLs will not reload them.
            multipleImageLayout.setVisibility(View.GONE);
        }
        topicFooter.bind(timeline, status, item, false);
        topicFooter.msgDispatcher = callback;
    }
}
