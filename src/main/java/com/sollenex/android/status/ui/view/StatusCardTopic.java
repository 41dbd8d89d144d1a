/*
 * Shows the first topic found in a status card's JSON as a tappable hashtag label. bindStatus
 * parses the card with parseTopic and keeps the Topic and the status id in fields. When a topic is
 * found it sets the label and layout and attaches the click listener. A click first posts message
 * 118 with the topic and status id through the dispatcher, then opens TopicWordActivity for the
 * tag. When parsing finds nothing the listener is removed, so no click reaches the null topic.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.TopicWordActivity;
import com.sollenex.android.community.model.Card;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;

import java.util.List;

/**
 * 动态内容卡片 - 话题卡片
 */
public class StatusCardTopic extends FrameLayout {

    @BindView(R.id.hash_tag_title)
    TextView hashTagTitle;


    private WeakMessageHandler msgDispatcher;

    /**
     * Written by each bind and null when parsing found nothing; read by clickListener.
     */
    private Topic topic;

    private long statusId;

    private View rootView;

    public StatusCardTopic(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardTopic(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardTopic(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_hashtag, null);
        // Added without explicit params; bindStatus replaces them with 24dp height and a 10dp top
        // margin once a topic is found.
        addView(rootView);
        ButterKnife.bind(this);
    }


    /**
     * statusId is stored before parsing, so it is updated even when no topic is found. In that
     * case the click listener is removed, while the text and layout keep what an earlier bind set.
     */
    public void bindStatus(Status status) {
        statusId = status.getStatusId();
        topic = parseTopic(status.card);
        if (topic == null) {
            rootView.setOnClickListener(null);
            rootView.setClickable(false);
            return;
        }
        // Every '#' is removed, so "#AI#" becomes "AI", and the result goes to
        // StringWidthUtils.truncateText with a limit of 20.
        String tag = topic.getTag().replaceAll("#", "");
        hashTagTitle.setText(StringWidthUtils.truncateText(tag, 20));

        rootView.setOnClickListener(clickListener);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) DensityUtil.dpToPx(24));
        layoutParams.setMargins(0, (int) DensityUtil.dpToPx(10), 0, 0);

        rootView.setLayoutParams(layoutParams);
    }


    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Message msg = new Message();
            msg.what = 118;
            Bundle bundle = new Bundle();
            bundle.putParcelable("topic", topic);
            bundle.putLong("status_id", statusId);
            msg.setData(bundle);
            msgDispatcher.sendMessage(msg);

            Intent intent = new Intent(getContext(), TopicWordActivity.class);
            // The activity receives the tag as stored, including any '#' characters, unlike the
            // label.
            intent.putExtra("extra_tag", topic.getTag());
            getContext().startActivity(intent);
        }
    };


    /**
     * card must be non-null, since card.data is read directly. Returns the first element of the
     * "items" array, or null when data is empty or "items" is missing, not an array or empty.
     */
    public Topic parseTopic(Card card) {
        if (TextUtils.isEmpty(card.data)) {
            return null;
        }
        JsonObject jsonObject = GsonUtil.getGson().fromJson(card.data, JsonObject.class);
        // All three checks run before deserializing, so a missing or non-array items member yields
        // null rather than an exception.
        if (jsonObject.has("items") && jsonObject.get("items").isJsonArray() && jsonObject.get("items").getAsJsonArray().size() > 0) {
            List<Topic> topics = GsonUtil.getGson().fromJson(jsonObject.get("items").getAsJsonArray(), new TypeToken<List<Topic>>() {
            }.getType());
            if (topics != null && topics.size() > 0) {
                // Logged at error level on each parse that finds a topic.
                Log.e("StatusCardHashTag", "HotEvent=" + topics.get(0));
                return topics.get(0);
            }

        }

        return null;
    }


    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
