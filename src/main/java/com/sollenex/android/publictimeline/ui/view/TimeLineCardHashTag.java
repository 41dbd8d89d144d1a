/*
 * Frame view that shows one topic from a card as a "#tag#" title and opens TopicWordActivity for
 * it when tapped. bindCard parses the card JSON through parseTopic, stores the topic and status
 * id, and sets or clears the click listener. The listener reads both stored fields, so it acts on
 * the most recent bind. A tap also records a tracking event carrying the topic name, the status id
 * and a fixed source value.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.content.Intent;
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
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.TopicWordActivity;
import com.sollenex.android.community.model.Card;
import com.sollenex.android.community.model.Topic;

import java.util.List;

public class TimeLineCardHashTag extends FrameLayout {
    private long statusId;
    private Topic topic;
    @BindView(R.id.hash_tag_title)
    TextView hashTagTitle;
    private View contentView;
    private WeakMessageHandler msgDispatcher;

    /**
     * Registered only by bindCard after a topic is parsed, and removed when a later bind finds
     * none, so topic is non-null when this runs.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(getContext(), TopicWordActivity.class);
            // The raw tag is passed, not the shortened title.
            intent.putExtra("extra_tag", topic.getTag());
            getContext().startActivity(intent);


            TrackEvent trackEvent = new TrackEvent(1000, 40);
            trackEvent.addProperty("topic_name", topic.getTag());
            trackEvent.addProperty("status_id", String.valueOf(statusId));
            trackEvent.addProperty("source", "headline");
            EventTracker.track(trackEvent);
        }
    };

    public TimeLineCardHashTag(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineCardHashTag(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineCardHashTag(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflated with no parent, so the layout's own root layout params are dropped; the
        // explicit MATCH_PARENT params below make it fill this frame.
        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_list_item_hashtag, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Binding runs after addView so that hash_tag_title is found among the inflated children.
        ButterKnife.bind(this);
    }

    public void bindCard(Card card, long statusId) {
        this.statusId = statusId;
        this.topic = parseTopic(card);
        // When no topic is parsed, the title and click listener from any earlier bind are cleared.
        if (topic == null) {
            hashTagTitle.setText(null);
            contentView.setOnClickListener(null);
            // Setting a click listener makes a view clickable and removing it does not undo that,
            // so clickability is reset explicitly.
            contentView.setClickable(false);
            return;
        }
        hashTagTitle.setText(formatTag(topic.getTag()));
        contentView.setOnClickListener(clickListener);
    }

    /**
     * Removes every '#' in the tag, keeps at most 8 characters, adds "..." when it cuts, and wraps
     * the result in '#'. For example, "stock market news" becomes "#stock ma...#", while "#AI#"
     * stays "#AI#".
     */
    private String formatTag(String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("#");
        tag = tag.replaceAll("#", "");
        if (tag.length() > 8) {
            sb.append(tag.substring(0, 8));
            sb.append("...");
        } else {
            sb.append(tag);
        }
        sb.append("#");
        return sb.toString();
    }

    /**
     * Returns null for empty data, or when "items" is missing, not an array or empty. Otherwise it
     * converts the array to a list of Topic and returns the first element, ignoring the rest.
     */
    public Topic parseTopic(Card card) {
        if (TextUtils.isEmpty(card.data)) {
            return null;
        }
        JsonObject jsonResponse = GsonUtil.getGson().fromJson(card.data, JsonObject.class);
        if (jsonResponse.has("items") && jsonResponse.get("items").isJsonArray() && jsonResponse.get("items").getAsJsonArray().size() > 0) {
            List<Topic> items = GsonUtil.getGson().fromJson(jsonResponse.get("items").getAsJsonArray(), new TypeToken<List<Topic>>(){}.getType());
            if (items != null && items.size() > 0) {
                Log.e("StatusCardHashTag", "HotEvent=" + items.get(0));
                return items.get(0);
            }
        }
        return null;
    }

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
