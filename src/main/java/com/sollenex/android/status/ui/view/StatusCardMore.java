/*
 * Footer row under a status that offers a "see all" link. bindStatus shows the row only when
 * ImageUrlUtil.shouldShowMore accepts the status, then sets the text and click action by status
 * type. A topic recommendation opens TopicExcellentActivity with the topic tag, and a hot-post
 * recommendation sends a local broadcast; both record a tracking event. Any other type leaves the
 * row visible with whatever text and listener were set before.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.community.TopicExcellentActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;

import java.util.Locale;

public class StatusCardMore extends FrameLayout {
    @BindView(R.id.status_more_text)
    TextView statusMoreText;
    @BindView(R.id.status_more)
    RelativeLayout statusMore;

    public StatusCardMore(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardMore(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The inflated layout is added with WRAP_CONTENT height, so the card is as tall as the row
     * content.
     */
    public StatusCardMore(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_more, null)
                , new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ButterKnife.bind(this);
    }

    /**
     * Switching on getType with string cases throws NullPointerException for a null type, so
     * shouldShowMore must pass only statuses with a type.
     */
    public void bindStatus(Status status) {
        if (ImageUrlUtil.shouldShowMore(status)) {
            statusMore.setVisibility(VISIBLE);
            switch (status.getType()) {
                case "RECOMMEND_TOPIC":
                    bindTopicMore(status);
                    break;
                case "RECOMMEND_STOCK_HOT_STATUS":
                    bindHotMore(status);
                    break;
                default:
                    break;
            }


        } else {
            statusMore.setVisibility(View.GONE);
        }
    }

    private void bindTopicMore(Status status) {
        final Topic topic = status.getTopic();
        // Needs a non-null topic; Locale.CHINA fixes how the count is formatted, e.g. 12 gives
        // "查看全部 12 条".
        statusMoreText.setText(String.format(Locale.CHINA, "查看全部 %d 条", topic.getDailyExceStatusCount()));
        statusMoreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到话题精华
                Intent intent = new Intent(getContext(), TopicExcellentActivity.class);
                // The topic is captured as final, so each click opens the topic bound at that time
                // and tracks its tag as topic_name.
                intent.putExtra("extra_tag", topic.getTag());
                getContext().startActivity(intent);

                TrackEvent trackEvent = new TrackEvent(1300, 33);
                trackEvent.addProperty("topic_name", topic.getTag());
                EventTracker.track(trackEvent);
            }
        });
    }

    private void bindHotMore(Status status) {
        statusMoreText.setText("查看全部热帖");
        statusMoreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent through LocalBroadcastManager, so only receivers registered in this process
                // see the action; with none registered the click only records the tracking event.
                Intent intent = new Intent("com.sollenex.android.intent.action.STOCK_SHOW_HOT_STATUS");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                EventTracker.track(new TrackEvent(1600, 111));
            }
        });
    }
}
