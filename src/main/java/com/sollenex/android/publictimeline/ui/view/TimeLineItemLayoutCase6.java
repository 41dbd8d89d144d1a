/*
 * Binds an offer-style timeline entry. The text starts with the formatted offer amount and
 * continues with the supplied spanned text. If the status has reply user images or a nonzero reply
 * count, the offer heads and feedback button are shown and the footer is hidden; otherwise the
 * footer is shown and bound. bindData stores the timeline so that a later feedback click can send
 * it through callback with the button's vertical window position. callback must be set before
 * bindData and before any click.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.os.Message;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.status.ui.view.StatusCardOfferHeads;

public class TimeLineItemLayoutCase6 extends FrameLayout {

    @BindView(R.id.tv_content)
    SnowBallTextView content;
    @BindView(R.id.offer_head)
    StatusCardOfferHeads offerHeads;
    @BindView(R.id.time_line_topic_footer)
    TimeLineItemFooter topicFooter;
    @BindView(R.id.feedback)
    FrameLayout feedbackCloseButton;

    protected View inflatedView;
    public WeakMessageHandler callback;
    /**
     * Holds the timeline from the most recent bindData; the click listener reports this one, not
     * the one bound at the time the listener was set.
     */
    private PublicTimeline timeline;
    /**
     * A reused two-slot buffer for getLocationInWindow: index 0 receives x and index 1 receives y.
     */
    private int[] location = new int[2];

    public TimeLineItemLayoutCase6(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineItemLayoutCase6(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineItemLayoutCase6(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
        // Follows inflateLayout so the ids being looked up already exist among this view's
        // children.
        ButterKnife.bind(this);
    }


    protected void inflateLayout(Context context) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_item_case6, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(inflatedView, lp);
    }

    public void bindData(PublicTimeline timeline, PublicTimelineStatus status, PublicTimelineCategory item,
                         Spanned spanText, int fontSize, int textColor, int typeFace, int lineCount) {
        this.timeline = timeline;
        content.setTextColor(textColor);
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getFootnoteSize(fontSize));
        content.setTypeface(null, typeFace);
        content.setMaxLines(lineCount);
        // TextUtils.concat keeps the spans of both parts, so the amount's formatting and
        // spanText's styling both survive in one CharSequence.
        CharSequence spannable = NumberFormatter.formatSpanned(status.getOffer().getAmount(), null, true);
        content.setText(TextUtils.concat(spannable, spanText));

        // The same listener instance is set on every bind; it reads the timeline field when
        // clicked, not when set.
        feedbackCloseButton.setOnClickListener(feedbackClickListener);

        // The heads branch runs if the image list is non-null and non-empty, or if the count is
        // nonzero. For example, null images with a count of 3 still show the heads.
        if((status.getReplyUserImages() != null && status.getReplyUserImages().size() != 0) || status.getReplyUserCount() != 0) {
            offerHeads.setVisibility(View.VISIBLE);
            feedbackCloseButton.setVisibility(View.VISIBLE);
            topicFooter.setVisibility(View.GONE);
            // In this branch the footer is neither rebound nor given the callback; it keeps its
            // previous state while hidden.
            offerHeads.bindPublicTimeline(timeline, status, callback);
        } else {
            offerHeads.setVisibility(View.GONE);
            feedbackCloseButton.setVisibility(View.GONE);
            topicFooter.setVisibility(View.VISIBLE);
            topicFooter.bind(timeline, status, item, false);
            topicFooter.msgDispatcher = callback;
        }
    }

    private OnClickListener feedbackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fills location with the clicked view's window coordinates in pixels.
            v.getLocationInWindow(location);

            Message m = new Message();
            // The handler on the other end tells this message apart by its what code.
            m.what = 102;
            m.obj = timeline;
            // Only the y coordinate is sent; arg2 is fixed at 0.
            m.arg1 = location[1];//Y坐标
            m.arg2 = 0;
            // Throws NullPointerException if callback was never assigned.
            callback.sendMessage(m);
        }
    };
}
