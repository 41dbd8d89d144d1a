/*
 * Renders a repost or comment card whose behavior depends on the timeline type passed to the
 * constructor. bind decodes the item's JSON twice: into a PublicTimelineStatus for the main
 * fields, and into a raw JsonObject from which the nested reposted status and a fallback
 * description are read. Text colors show the read state kept by the adapter, which is held through
 * a weak reference. Tapping the reposted text opens the status detail screen and marks ids as
 * read. The feedback button posts the bound timeline and its on-screen position to the handler
 * that setMessageHandler supplies, so setMessageHandler must be called before any tap.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapter2;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * <p>
 * 转发评论
 */


public class RePasteCommentHolder extends TimelineHolder {

    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    @BindView(R.id.topic_text)
    TextView topicText;
    @BindView(R.id.repaste_text)
    TextView repasteText;
    @BindView(R.id.tv_tag_topic)
    TextView tvTagTopic;
    @BindView(R.id.tv_tag_name)
    TextView tvTagName;
    @BindView(R.id.tv_tag_stock)
    TextView tvTagStock;
    @BindView(R.id.tv_tag_nice_comment)
    TextView tvNiceComment;
    @BindView(R.id.tv_comment_count)
    TextView tvCommentCount;
    @BindView(R.id.tv_like)
    TextView tvLike;
    @BindView(R.id.feedback)
    FrameLayout feedback;

    /**
     * Receives feedback taps; it stays null until setMessageHandler is called.
     */
    private WeakMessageHandler messageHandler;
    /**
     * Reused buffer that getLocationInWindow fills with x and y; only y is sent.
     */
    private int[] locationInWindow = new int[2];

    /**
     * Set at the start of every bind so that the shared feedback listener sends the item currently
     * shown.
     */
    private PublicTimeline timeline;
    private int timelineType;
    private Context context;
    /**
     * Set only for type 15, where it holds the outer comment's id so that the repost click can
     * mark that id read too.
     */
    private long retweetStatusId = 0L;


    /**
     * Weak, so the holder does not keep the adapter alive; all read-state queries and updates go
     * through it.
     */
    WeakReference<PublicTimelineAdapter2> adapterRef;

    /**
     * The context is later cast to Activity to start the detail screen for a result, so it has to
     * be an Activity.
     */
    public RePasteCommentHolder(PublicTimelineAdapter2 adapter, Context context, ViewGroup parent, LayoutInflater inflater, int timelineType) {
        adapterRef = new WeakReference<>(adapter);
        this.context = context;
        this.timelineType = timelineType;
        this.itemView = inflater.inflate(R.layout.timeline_repaste_container, parent, false);
        ButterKnife.bind(this, itemView);
        // The category comes from the numeric timeline type instead of being fixed, as it is in
        // the other holders.
        this.categoryType = CategoryTypeResolver.typeForCode(timelineType);
        this.itemView.setTag(this);
    }

    @Override
    public void bind(@NonNull PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline, @NonNull PublicTimelineCategory category, int position, @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions imageOptions) {
        this.timeline = timeline;
        // Gson returns null for null or empty data, and in that case bind stops before touching
        // any view.
        final PublicTimelineStatus comment = GsonUtil.getGson().fromJson(timeline.getData(), PublicTimelineStatus.class);
        if (comment == null) {
            return;
        }
        // The second parse keeps raw keys such as "status", "retweeted_status" and "description",
        // which parseRepastedStatus and getTopicDescription need.
        final JsonObject jo = GsonUtil.getGson().fromJson(timeline.getData(), JsonObject.class);
        String sourceScreenName = null;
        if (comment.getUser() != null) {
            sourceScreenName = comment.getUser().getScreenName();
        }

        String topicTittle = comment.getTopicTitle();
        String topicTagName = comment.getTopicSymbol();
        int replyCount = comment.getReplyCount();

        //分类展示

        if (this.timelineType == 15) {
            // Type 15 remembers the comment's own id and hides the nice-comment tag; every other
            // type shows the tag.
            retweetStatusId = comment.getStatusId();
            tvNiceComment.setVisibility(View.GONE);
        } else {
            tvNiceComment.setVisibility(View.VISIBLE);
        }

        // Null when the chosen key is absent, and a null result hides the repost line below.
        final PublicTimelineStatus newRetweetStatus = parseRepastedStatus(jo);


        if (newRetweetStatus != null) {
            // Copied into a local final so that the listener captures this bind's id.
            final long _statusId = newRetweetStatus.getStatusId();
            repasteText.setVisibility(View.VISIBLE);
            repasteText.setText(SNBHtmlUtil.toSpanned(buildRepasteText(newRetweetStatus), fragment.getContext(), true, FontHelper.getHeroSize(position)));
            repasteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getSecondarySize(position));
            setRepasteTextColor(_statusId, repasteText);
            repasteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StatusDetailActivity.class);
                    intent.putExtra("status_id", _statusId);
                    intent.putExtra("extra_source", "ptl");
                    intent.putExtra("extra_recommend", true);
                    ((Activity) context).startActivityForResult(intent, 1);
                    // Marks the opened status read, and for type 15 also the outer comment id, so
                    // both lines turn grey on the next bind.
                    adapterRef.get().markReaded(_statusId, false);
                    if(timelineType==15){
                        adapterRef.get().markReaded(retweetStatusId, false);
                    }
                }
            });
        } else {
            repasteText.setVisibility(View.GONE);
        }

        // An empty title falls back to the raw "description" string, or to an empty string when
        // the data lacks it.
        topicText.setText(SNBHtmlUtil.toSpanned(NumberFormatter.isNullOrEmpty(topicTittle) ? getTopicDescription(jo) : topicTittle, fragment.getContext(), true, FontHelper.getHeroSize(position)));
        topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getFootnoteSize(position));
        // The topic color follows the reposted status only for type 16 with a nested status. For
        // example, type 16 with nested id 42 greys the topic once 42 is read; every other case
        // uses the comment's own id.
        final long __statusId = this.timelineType == 16 && newRetweetStatus != null ? newRetweetStatus.getStatusId() : comment.getStatusId();
        setRepasteTextColor(__statusId, topicText);

        // Each tag is hidden when its string is null or empty.
        setTagText(tvTagTopic, topicTittle);
        setTagText(tvTagName, sourceScreenName);
        setTagText(tvTagStock, topicTagName);

        setCommentCount(tvCommentCount, replyCount);
        setLikeCount(tvLike, comment.getLikeCount());

        // One listener instance is shared across binds and reads timeline at click time.
        feedback.setOnClickListener(feedbackClickListener);
    }

    /**
     * Zero hides the label; otherwise a count of 12 becomes "12赞".
     */
    private void setLikeCount(TextView text, int count) {
        if (count == 0) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setText(String.format(Locale.CHINA, "%s赞", count));
        }
    }

    /**
     * Theme attributes are resolved against the constructor's context: level4 for read statuses,
     * level1 for unread ones.
     */
    private void setRepasteTextColor(long statusId, TextView text) {
        text.setTextColor(adapterRef.get().isReaded(statusId, false) ? ResourceUtils.getThemeColor(R.attr.attr_text_level4_color, context.getTheme()) : ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, context.getTheme()));
    }

    /**
     * Type 15 reads "retweeted_status", and every other type reads "status".
     */
    private PublicTimelineStatus parseRepastedStatus(JsonObject jo) {
        if (timelineType == 15) {
            return GsonUtil.getGson().fromJson(jo.get("retweeted_status"), PublicTimelineStatus.class);
        }
        return GsonUtil.getGson().fromJson(jo.get("status"), PublicTimelineStatus.class);
    }

    /**
     * Same rule as likes: 0 hides the label, and 7 becomes "7评".
     */
    private void setCommentCount(TextView text, int count) {
        if (count == 0) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setText(String.format(Locale.CHINA, "%d评", count));
        }
    }

    private void setTagText(TextView text, String topicTitle) {
        if (NumberFormatter.isNullOrEmpty(topicTitle)) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setText(topicTitle);
        }
    }

    /**
     * Returns the raw "description" value, or "" when the key is missing or holds JSON null.
     */
    private String getTopicDescription(JsonObject comment) {
        return comment.has("description") && !comment.get("description").isJsonNull() ? comment.get("description").getAsString() : "";
    }

    /**
     * Joins a name and a body with a colon and two spaces. The name is the user's screen name,
     * falling back to the topic symbol, and the body is the title, falling back to the
     * description. With no user, symbol "ABC", an empty title and description "hi", the result is
     * "ABC:  hi".
     */
    private String buildRepasteText(PublicTimelineStatus repasted) {

        StringBuilder repasteBuilder = new StringBuilder();
        String srcScreenName = null;
        if (repasted.getUser() != null) {
            srcScreenName = repasted.getUser().getScreenName();
        }
        String repaste = (NumberFormatter.isNullOrEmpty(srcScreenName) ? repasted.getTopicSymbol() : srcScreenName);
        String repasteDesc = (NumberFormatter.isNullOrEmpty(repasted.getTitle()) ? repasted.getDescription() : repasted.getTitle());
        repasteBuilder.append(repaste).append(":  ").append(repasteDesc);

        return repasteBuilder.toString();
    }

    private View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getLocationInWindow(locationInWindow);
            Message message = new Message();
            // The message carries the bound timeline as obj and the view's vertical window
            // position as arg1; arg2 is always 0.
            message.what = 102;
            message.obj = timeline;
            message.arg1 = locationInWindow[1];
            message.arg2 = 0;
            messageHandler.sendMessage(message);
        }
    };

    public void setMessageHandler(WeakMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }
}
