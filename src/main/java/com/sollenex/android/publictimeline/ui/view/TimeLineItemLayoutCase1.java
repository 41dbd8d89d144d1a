/*
 * Timeline item view with an optional tag label, a styled text block, one image and a
 * TimeLineItemFooter. The constructor lets initContentView inflate the layout before ButterKnife
 * binds the fields. Subclasses change the look by overriding initContentView with a layout that
 * holds the same ids. bind fills every part from one status and gives the footer the result of
 * useAltAuthorInfo, the other hook subclasses override.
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
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;

public class TimeLineItemLayoutCase1 extends FrameLayout {
    protected View contentView;
    @BindView(R.id.time_line_topic_footer)
    TimeLineItemFooter topicFooter;
    @BindView(R.id.topic_tag_layout)
    LinearLayout topicTagLayout;
    @BindView(R.id.topic_tag)
    TextView topicTagText;
    @BindView(R.id.topic_text)
    SnowBallTextView topicText;
    @BindView(R.id.topic_right_image)
    ImageView rightImage;

    /**
     * Public and copied into the footer on each bind, so it must be assigned before bind for the
     * footer's feedback message to reach it.
     */
    public WeakMessageHandler msgDispatcher;

    public TimeLineItemLayoutCase1(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineItemLayoutCase1(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineItemLayoutCase1(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called from the constructor before subclass construction completes, so overrides should
        // only inflate and add views.
        initContentView(context);
        // Runs after inflation; every id bound in this class must exist in whichever layout
        // initContentView added.
        ButterKnife.bind(this);
    }

    protected void initContentView(Context context) {
        // Inflated with no parent, so the explicit MATCH_PARENT params decide how the content
        // fills this frame.
        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_item_case1, null);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, params);
    }

    public void bind(final PublicTimeline timeline, final PublicTimelineStatus status, final PublicTimelineCategory category, ImageLoader imageLoader, DisplayImageOptions imageOptions, final Spanned topicSpannedText, int originalTextSize, int transTextSize, int style) {
        //tag
        if (TextUtils.isEmpty(status.getTag())) {
            topicTagLayout.setVisibility(View.GONE);
        } else {
            topicTagLayout.setVisibility(View.VISIBLE);
            topicTagText.setText(status.getTag());
        }

        //text
        topicText.setTextColor(transTextSize);
        // The given size goes through FontHelper.getFootnoteSize and is applied in dip units.
        topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getFootnoteSize(originalTextSize));
        // A null typeface with a style applies that style to the default family.
        topicText.setTypeface(null, style);
        topicText.setText(topicSpannedText);

        //right image
        imageLoader.displayImage(status.getPic()[0], rightImage, imageOptions);

        //footer
        topicFooter.bind(timeline, status, category, useAltAuthorInfo());
        topicFooter.msgDispatcher = msgDispatcher;
    }

    /**
     * 底部作者信息是否使用另一种样式
     *
     * @return 是否使用另一种样式
     */
    protected boolean useAltAuthorInfo() {
        // True makes the footer build its author line with buildTypedSummary; false makes it use
        // buildSummary.
        return true;
    }
}
