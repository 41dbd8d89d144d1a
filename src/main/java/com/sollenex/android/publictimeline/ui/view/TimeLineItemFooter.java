/*
 * Footer row for a timeline item that shows at most one card tag, an author summary line and a
 * feedback button. bind sets up each part from the status, its card type and the category, and the
 * card type also feeds into the summary text. A tap on the feedback button sends message 102
 * through the public msgDispatcher, which callers must set before a tap. The message carries the
 * timeline, the button's window y position and the alternate-author flag stored by the last bind.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;

public class TimeLineItemFooter extends FrameLayout {
    public WeakMessageHandler msgDispatcher;

    @BindView(R.id.topic_short_stock_tag)
    TimeLineStockTag statusCardStockTag;
    @BindView(R.id.topic_card_hash_id)
    TimeLineCardHashTag statusCardHashTag;
    @BindView(R.id.topic_author)
    TextView topicAuthorInfoTextView;
    @BindView(R.id.feedback)
    FrameLayout feedbackCloseButton;

    private boolean showAltAuthor;
    private PublicTimelineStatus status;
    private PublicTimeline timeline;
    private View contentView;

    /**
     * Shared buffer for window coordinates, overwritten by each touch or click; index 1 holds the
     * y value.
     */
    private int[] location = new int[2];
    private OnClickListener feedbackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getLocationInWindow(location);
            final Message message = new Message();
            message.what = 102;
            message.obj = timeline;
            message.arg1 = location[1];
            // 1 when the last bind used the alternate author summary, else 0.
            message.arg2 = showAltAuthor ? 1 : 0;
            msgDispatcher.sendMessage(message);
        }
    };
    /**
     * Records the view's window position on each touch and returns false so the touch still
     * reaches click handling.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getLocationInWindow(location);
            return false;
        }
    };

    public TimeLineItemFooter(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_footer, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs after addView so the bound ids are found among the inflated children.
        ButterKnife.bind(this);
    }

    public TimeLineItemFooter(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineItemFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void bind(final PublicTimeline timeline, final PublicTimelineStatus status, final PublicTimelineCategory category, boolean showAltAuthor) {
        this.timeline = timeline;
        this.status = status;
        this.showAltAuthor = showAltAuthor;

        // Both tags are hidden first so a reused footer shows no tag left from an earlier bind.
        statusCardHashTag.setVisibility(View.GONE);
        statusCardStockTag.setVisibility(View.GONE);
        // Card types other than the two below leave both tags hidden and cardType at -1.
        int cardType = -1; //0: hashtag, 1: short stock, -1: other or no card

        if (status.card != null) {
            switch (status.card.type) {
                case "short_stock":
                    statusCardStockTag.setVisibility(View.VISIBLE);
                    statusCardStockTag.bindCard(StockColorScheme.getInstance(), status.card, -1);
                    cardType = 1;
                    break;
                case "hashtag":
                    statusCardHashTag.setVisibility(VISIBLE);
                    statusCardHashTag.bindCard(status.card, status.getStatusId());
                    cardType = 0;
                    break;
            }
        }

        // Without a user the author line is GONE, so it takes no space.
        if (status.getUser() != null) {
            topicAuthorInfoTextView.setVisibility(View.VISIBLE);
            if (showAltAuthor) {
                // cardType is passed on so the summary can depend on which tag is shown.
                topicAuthorInfoTextView.setText(PublicTimelineTextHelper.buildTypedSummary(timeline, status, cardType));
            } else {
                topicAuthorInfoTextView.setText(PublicTimelineTextHelper.buildSummary(timeline, status, cardType));
            }
        } else {
            topicAuthorInfoTextView.setVisibility(View.GONE);
        }

        // Only category 200 shows the feedback button; other categories make it INVISIBLE, which
        // keeps its space in the row so the layout does not shift.
        if (category.getCategory() == 200) {
            feedbackCloseButton.setVisibility(VISIBLE);
            feedbackCloseButton.setOnClickListener(feedbackClickListener);
        } else {
            feedbackCloseButton.setVisibility(INVISIBLE);
        }
    }
}
