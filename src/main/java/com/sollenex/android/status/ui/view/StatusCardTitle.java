/*
 * Draws a card header for two recommendation types chosen by Status.getType(). For
 * "RECOMMEND_TOPIC" the title is HTML built from the topic's share URL and tag, the close icon is
 * hidden, and a tap on the header opens the URL and logs a tracking event. For
 * "RECOMMEND_STOCK_HOT_STATUS" the header shows fixed text and is made non-clickable, and only the
 * close icon reacts, sending message 119 with the status. Any other type leaves the views as the
 * previous bind left them. setMsgDispatcher must be called before the close icon is tapped.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;

public class StatusCardTitle extends FrameLayout {

    @BindView(R.id.recommend_title)
    TextView recommendTitle;

    @BindView(R.id.recommend_close)
    ImageView recommendClose;

    private WeakMessageHandler msgDispatcher;

    private View rootView;

    public StatusCardTitle(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardTitle(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardTitle(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with no parent and attached with MATCH_PARENT params; ButterKnife.bind needs it
        // attached first.
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_satus_title, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    public void bindStatus(final Status status) {
        // A switch on a String throws NullPointerException if getType() returns null.
        switch (status.getType()) {
            case "RECOMMEND_TOPIC":
                bindTopicRecommend(status);
                break;
            case "RECOMMEND_STOCK_HOT_STATUS":
                bindHotStatusRecommend(status);
                break;
        }

    }

    private void bindTopicRecommend(final Status status) {
        recommendClose.setVisibility(View.GONE);
        final Topic topic = status.getTopic();
        // The resource string's format arguments receive the share URL first and the tag second.
        String titleHtml = String.format(ResourceUtils.getString(R.string.recommend_topic_header), topic.getShareUrl(), topic.getTag());
        recommendTitle.setText(SNBHtmlUtil.fromHtml(titleHtml, getContext(), recommendTitle));
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.open(topic.getShareUrl(), getContext());
                // The event records which topic was opened under the topic_name parameter.
                TrackEvent event = new TrackEvent(1300, 31);
                event.addParam("topic_name", topic.getTag());
                EventTracker.track(event);
            }
        });
    }

    private void bindHotStatusRecommend(final Status status) {
        recommendClose.setVisibility(View.VISIBLE);
        // setOnClickListener marks a view clickable even for a null listener, so
        // setClickable(false) must come after it, or the header would keep reacting to taps after
        // an earlier topic bind.
        rootView.setOnClickListener(null);
        rootView.setClickable(false);
        recommendClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 119;
                // The handler receives the whole Status in obj rather than in a Bundle.
                msg.obj = status;
                msgDispatcher.sendMessage(msg);
            }
        });
        recommendTitle.setText("近期热门推荐");
    }
}
