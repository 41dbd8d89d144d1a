/*
 * A FrameLayout card for a timeline item that inflates its own layout and binds its TextViews.
 * bindData fills them from a PublicTimelineStatus: the topic text, the retweeted or inner status
 * content, the topic, user and symbol tags, and the reply and like counts. A tap on the content
 * opens StatusDetailActivity for the retweeted status if there is one, otherwise for the inner
 * status, then marks the outer status read in the adapter and greys both texts at once. A tap on
 * the feedback view posts message 102 with the timeline and the view's y position through
 * msgDispatcher. The context must be an Activity, since both binding and clicks cast it.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapter2;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Desc: 今日热题条目 case7
 */
public class TimeLineItemLayoutCase7 extends FrameLayout{
    /**
     * Root of the inflated layout, added as this frame's child so the bound views live under it.
     */
    protected View contentView;
    /**
     * Reused buffer for getLocationInWindow, so feedback clicks allocate no array.
     */
    private int[] location = new int[2];
    @BindView(R.id.topic_text)
    TextView topicText;
    @BindView(R.id.repasted_text)
    TextView repastedText;
    @BindView(R.id.tv_tag_topic)
    TextView tvTagTopic;
    @BindView(R.id.tv_tag_name)
    TextView tvTagName;
    @BindView(R.id.tv_tag_stock)
    TextView tvTagStock;
    @BindView(R.id.tv_tag_nice_comment)
    TextView tvNiceComment;
    @BindView(R.id.tv_like)
    TextView tvLike;
    @BindView(R.id.tv_comment_count)
    TextView tvCommentCount;
    private Context context;
    private PublicTimeline timeline;

    /**
     * Receives feedback messages; the owner must assign it before any feedback click, because
     * clickFeedback sends to it directly.
     */
    public WeakMessageHandler msgDispatcher;

    public TimeLineItemLayoutCase7(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineItemLayoutCase7(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated and added before ButterKnife.bind, because binding looks up the views
     * by id inside this frame's children.
     */
    public TimeLineItemLayoutCase7(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        ButterKnife.bind(this);
    }
    protected void initView(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_item_case7, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, params);
    }

    /**
     * The adapter reference must still hold its adapter when bindData runs, since its read state
     * picks the colour at once; if status.getUser() is null the name tag is hidden.
     */
    public void bindData(final PublicTimeline timeline, final PublicTimelineStatus status, Spanned spanned, final int statusFontType, int color, final WeakReference<PublicTimelineAdapter2> adapter) {
        this.timeline = timeline;
        topicText.setText(spanned);
        topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getFootnoteSize(statusFontType));
        topicText.setTextColor(color);
        PublicTimelineAdapter2 adapter1 = adapter.get();
        long statusId = status.getStatusId();
        // Read statuses use the level-4 theme colour and unread ones the level-2 colour, both
        // resolved from the Activity's theme.
        if (adapter1.isReaded(statusId, false)) {
            repastedText.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level4_color, (Activity) context));
        } else {
            repastedText.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level2_color, (Activity) context));
        }

        repastedText.setVisibility(VISIBLE);
        // The retweeted status takes priority; with neither a retweet nor an inner status the
        // content line is hidden.
        if (status.getRetweetedStatus() != null) {
            repastedText.setText(buildContent(status.getRetweetedStatus(), statusFontType));
        } else if (status.getStatus() != null) {
            repastedText.setText(buildContent(status.getStatus(), statusFontType));
        } else {
            repastedText.setVisibility(GONE);
        }

        //标签
        String topic = status.getTopicTitle();
        String stock = status.getTopicSymbol();
        int commentCount = status.getReplyCount();
        String name = null;
        if (status.getUser() != null) {
            name = status.getUser().getScreenName();
        }

        setTagText(tvTagTopic, topic);
        setTagText(tvTagName, name);
        setTagText(tvTagStock, stock);
        showCommentCount(tvCommentCount, commentCount);
        showLikeCount(tvLike, status.getLikeCount());
        // The nice-comment tag is shown only for items without a retweeted status.
        tvNiceComment.setVisibility(status.getRetweetedStatus() != null ? GONE : VISIBLE);
        repastedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StatusDetailActivity.class);
                // The detail screen opens the same status the content line was built from, while
                // markReaded below records the outer status id, which is the id bindData checks
                // for the read colour.
                long statusId = resolveStatusId(status);

                intent.putExtra("status_id", statusId);
                intent.putExtra("extra_source", "ptl");
                intent.putExtra("extra_recommend", true);

                ((Activity) context).startActivityForResult(intent, 1);
                adapter.get().markReaded(status.getStatusId(), false);
                // Recolouring both texts here shows the read state without waiting for the adapter
                // to rebind the row.
                topicText.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level4_color, context.getTheme()));
                repastedText.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level4_color, context.getTheme()));
            }
        });
    }

    /**
     * Zero likes hide the view; any other count, negative included, is shown as the plain number
     * with 赞, with no 万 shortening as in PublicTimelineTextHelper.
     */
    private void showLikeCount(TextView tv, int likeCount) {
        if (likeCount == 0) {
            tv.setVisibility(GONE);
        } else {
            tv.setVisibility(VISIBLE);
            tv.setText(String.format(Locale.CHINA, "%s赞", likeCount));
        }
    }

    private long resolveStatusId(PublicTimelineStatus status) {
        long statusId;
        if (status.getRetweetedStatus() != null) {
            statusId = status.getRetweetedStatus().getStatusId();
        } else {
            statusId = status.getStatus().getStatusId();
        }
        return statusId;
    }

    /**
     * Follows the same rule as showLikeCount for replies: the view is hidden at zero, and
     * otherwise 12 shows as "12评".
     */
    private void showCommentCount(TextView tv, int count) {
        if (count == 0) {
            tv.setVisibility(GONE);
        } else {
            tv.setVisibility(VISIBLE);
            tv.setText(String.format(Locale.CHINA, "%d评", count));
        }
    }


    /**
     * Hides the tag for a null or empty string, as judged by NumberFormatter.isNullOrEmpty, so
     * absent tags take no space.
     */
    private void setTagText(TextView tv, String str) {
        if (NumberFormatter.isNullOrEmpty(str)) {
            tv.setVisibility(GONE);
        } else {
            tv.setVisibility(VISIBLE);
            tv.setText(str);
        }
    }

    /**
     * A non-empty topic description is rendered as HTML. Otherwise the plain description goes
     * through SNBHtmlUtil.fromHtml at the hero size for the font type.
     */
    private Spanned buildContent(PublicTimelineStatus status,int statusFontType){
        Spanned html;
        if (TextUtils.isEmpty(status.getTopicDesc())) {
            html = SNBHtmlUtil.fromHtml(status.getDescription(), context, true, FontHelper.getHeroSize(statusFontType));
        } else {
            html = Html.fromHtml(status.getTopicDesc());
        }
        return html;
    }

    @OnClick(R.id.feedback)
    public void clickFeedback(View view) {
        // arg1 carries the clicked view's y coordinate within the window and obj the timeline from
        // the last bindData; arg2 is always 0 here.
        view.getLocationInWindow(location);
        Message m = new Message();
        m.what = 102;
        m.obj = timeline;
        m.arg1 = location[1];
        m.arg2 = 0;
        msgDispatcher.sendMessage(m);
    }
}
