/*
 * Renders research-report rows for one stock with BaseQuickAdapter: the title, a rating label
 * tinted through ratingColors, an optional target price, the issuer and publication date, and
 * comment, repost and like counts. Each report is turned into a minimal Status by buildStatus,
 * which the row, repost and comment controls hand to community screens, while the like control
 * calls the like API. Most of these actions also log a TrackEvent in group 1600. Anonymous users
 * are sent to login for repost, comment composing and like. A like changes the report only after
 * the server succeeds; notifyDataSetChanged then rebinds the rows, and the showLikeAnim flag plays
 * the like animation once.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.CommentHelper;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.RatingTipsUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StockReportListAdapter extends BaseQuickAdapter<StockReport, StockReportListAdapter.ViewHolder> {

    private Context context;
    /**
     * Maps a rating description to its text color, and the description plus "b" to its badge tint.
     * bindView unboxes both values, so each rating shown needs both keys.
     */
    private Map<String, Integer> ratingColors;
    /**
     * Supplies the symbol, type and name used in intents, in analytics properties and in the built
     * Status's screen name.
     */
    private StockQuote stockQuote;
    private List<StockReport> reports;

    public StockReportListAdapter(Context context, StockQuote stockQuote, Map<String, Integer> ratingColors) {
        super(R.layout.item_stock_detail_report);
        this.context = context;
        this.ratingColors = ratingColors;
        this.stockQuote = stockQuote;
    }

    /**
     * setNewData hands the list to BaseQuickAdapter, which replaces its data and refreshes the
     * rows.
     */
    public void setReports(List<StockReport> reports) {
        this.reports = reports;
        setNewData(reports);
    }

    @Override
    protected void convert(ViewHolder holder, final StockReport report) {
        // Delegates to bindView, which is protected and can be overridden on its own.
        bindView(holder, report);
    }

    protected void bindView(ViewHolder holder, final StockReport report) {
        holder.contentView.setText(report.getTitle());
        holder.eventTypeView.setText(report.getRatingDesc());
        // The target price shows only when both bounds are present. Equal bounds print one value
        // and different bounds print a range, e.g. min "10" and max "12" give 目标价：10-12.
        if (report.getTargetPriceMax() != null && report.getTargetPriceMin() != null) {
            holder.eventPriceView.setVisibility(View.VISIBLE);
            if (TextUtils.equals(report.getTargetPriceMax(), report.getTargetPriceMin())) {
                holder.eventPriceView.setText(String.format("目标价：%s", report.getTargetPriceMin()));
            } else {
                holder.eventPriceView.setText(String.format("目标价：%s-%s", report.getTargetPriceMin(), report.getTargetPriceMax()));
            }
        } else {
            holder.eventPriceView.setVisibility(View.GONE);
        }
        // pubDate is treated as epoch milliseconds and formatted in the default time zone; the
        // issuer and the date are joined with a middle dot.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(report.getPubDate()));
        holder.eventTradeCompanyView.setText(String.format("%s·%s", report.getRptComp(), date));

        // The same description sets the text color and, with "b" appended, a MULTIPLY color filter
        // on the label's background drawable.
        holder.eventTypeView.setTextColor(ratingColors.get(report.getRatingDesc()));
        holder.eventTypeView.getBackground().setColorFilter(ratingColors.get(report.getRatingDesc() + "b"), PorterDuff.Mode.MULTIPLY);
        // A zero count shows the action's label instead of a number; other counts use the compact
        // rounded format.
        holder.commentCountView.setText(report.getReplyCount() == 0 ? ResourceUtils.getText(R.string.comment) : NumberFormatter.formatCompactRounded(report.getReplyCount()));
        holder.retweetCountView.setText(report.getRetweetCount() == 0 ? ResourceUtils.getText(R.string.repost) : NumberFormatter.formatCompactRounded(report.getRetweetCount()));
        // The like count is shown in rewardSnowcoinView.
        holder.rewardSnowcoinView.setText(report.getLikeCount() == 0 ? ResourceUtils.getText(R.string.status_like) : NumberFormatter.formatCompactRounded(report.getLikeCount()));

        bindActions(holder, report);
    }

    private void bindActions(ViewHolder holder, final StockReport report) {
        holder.itemWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row click sends the built Status and the stock symbol to the detail screen,
                // then logs event 1600/11 with the symbol, the status id and the quote type.
                Status status = buildStatus(report);

                Intent intent = new Intent(context, StatusDetailActivity.class);
                intent.putExtra("extra_be_from_stock", stockQuote.symbol);
                intent.putExtra("status", status);
                intent.putExtra("extra_source", "sktl");
                context.startActivity(intent);

                TrackEvent event = new TrackEvent(1600, 11);
                event.addProperty("symbol", stockQuote.symbol);
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                event.addProperty("type", String.valueOf(stockQuote.type));
                EventTracker.track(event);
            }

        });
        holder.retweetCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repost(report);
                trackRetweetClick(report.getStatusId());
            }
        });
        holder.commentCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no replies, the comment button opens the comment composer through share;
                // with replies, it opens the detail screen positioned at the comments. Event 13 is
                // logged either way.
                if (report.getReplyCount() == 0) {
                    share(report);
                } else {
                    openComments(report);
                }
                trackCommentClick(report.getStatusId());
            }
        });

        // Index 0 holds the theme's unliked icon and index 1 the liked icon. The array is recycled
        // only after both reads and the animation check.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.attr_icon_toolbar_like, R.attr.attr_icon_toolbar_liked});

        if (report.isLiked()) {
            holder.likeIcon.setImageResource(typedArray.getResourceId(1, 0));
        } else {
            holder.likeIcon.setImageResource(typedArray.getResourceId(0, 0));
        }
        // The animation plays once: only a successful like sets showLikeAnim, and it is cleared
        // here so later rebinds show the icon without replaying it.
        if (report.isShowLikeAnim() && report.isLiked()) {
            final Animation animation = AnimationUtils.loadAnimation(context, R.anim.like_click_anim);
            holder.likeIcon.startAnimation(animation);
            report.setShowLikeAnim(false);
        }
        typedArray.recycle();
        holder.rewardCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous users get the login screen instead of a like request.
                boolean isAnonymous = UserSession.getInstance().isAnonymous();
                if (isAnonymous) {
                    UserSession.showLogin((Activity) context);
                } else {
                    toggleLike(report);
                }
            }
        });
    }

    /**
     * The three tracking methods send the same symbol, status id and quote type properties and
     * differ only in the second event code: 12 for repost, 13 for comment and 18 for like.
     */
    public void trackRetweetClick(long status_id) {
        TrackEvent event = new TrackEvent(1600, 12);
        event.addProperty("symbol", stockQuote.symbol);
        event.addProperty("status_id", String.valueOf(status_id));
        event.addProperty("type", String.valueOf(stockQuote.type));
        EventTracker.track(event);
    }

    public void trackCommentClick(long status_id) {
        TrackEvent event = new TrackEvent(1600, 13);
        event.addProperty("symbol", stockQuote.symbol);
        event.addProperty("status_id", String.valueOf(status_id));
        event.addProperty("type", String.valueOf(stockQuote.type));
        EventTracker.track(event);
    }

    public void trackRewardClick(long status_id) {
        TrackEvent event = new TrackEvent(1600, 18);
        event.addProperty("symbol", stockQuote.symbol);
        event.addProperty("status_id", String.valueOf(status_id));
        event.addProperty("type", String.valueOf(stockQuote.type));
        EventTracker.track(event);
    }

    /**
     * Asks anonymous users to log in. Otherwise it opens the post screen with write type 2 for the
     * report's status id and passes the user built by buildStatus.
     */
    public void repost(StockReport report) {
        boolean isAnonymous = UserSession.getInstance().isAnonymous();
        if (isAnonymous) {
            UserSession.showLogin((Activity) context);
            return;
        }
        Status status = buildStatus(report);

        Intent intent = new Intent(context, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 2);
        intent.putExtra("extra_status_id", status.getStatusId());
        intent.putExtra("extra_paid_to_user", status.getUser());

        context.startActivity(intent);
    }

    /**
     * Asks anonymous users to log in; otherwise it opens the comment editor for the report's
     * Status through CommentHelper.
     */
    public void share(StockReport report) {
        boolean isAnonymous = UserSession.getInstance().isAnonymous();
        if (isAnonymous) {
            UserSession.showLogin((Activity) context);
            return;
        }
        CommentHelper.openCommentForStatus(buildStatus(report), context);
    }

    /**
     * Fills in only the report's status id, its publication time and a User. That User's screen
     * name is the quote's name followed by the symbol in parentheses, e.g. name N and symbol S
     * give N(S).
     */
    private Status buildStatus(StockReport report) {
        Status status = new Status();
        status.setStatusId(report.getStatusId());
        status.setCreatedAt(new Date(report.getPubDate()));

        User user = new User();
        user.setScreenName(stockQuote.name + "(" + stockQuote.symbol + ")");
        status.setUser(user);

        return status;
    }

    /**
     * Chooses unlike or like from the current liked flag and changes the report only in onSuccess.
     * Errors just show a toast, so the icon and the count stay as they were.
     */
    private void toggleLike(final StockReport stockReport) {
        if (stockReport.isLiked()) {
            ApiSession.getInstance();
            ApiSession.getHttpClient().unlikeStatus(
                    stockReport.getStatusId(),
                    new HttpCallback<JsonObject>() {
                        @Override
                        public void onError(SNBFClientException e) {
                            ToastUtil.showError(e, true);
                        }

                        @Override
                        public void onSuccess(JsonObject result) {
                            stockReport.setLiked(false);
                            // Decrements without going below 0, so a count already at 0 stays 0.
                            stockReport.setLikeCount(stockReport.getLikeCount() > 0 ?
                                    (stockReport.getLikeCount() - 1) : 0);
                            stockReport.setShowLikeAnim(false);
                            notifyDataSetChanged();
                        }
                    });
        } else {
            ImageUrlUtil.onLikeClicked();
            ApiSession.getInstance();
            ApiSession.getHttpClient().likeStatus(
                    stockReport.getStatusId(),
                    new HttpCallback<JsonObject>() {
                        @Override
                        public void onError(SNBFClientException e) {
                            ToastUtil.showError(e, true);
                        }

                        @Override
                        public void onSuccess(JsonObject result) {
                            stockReport.setLiked(true);
                            stockReport.setLikeCount(stockReport.getLikeCount() + 1);
                            // Setting showLikeAnim before notifyDataSetChanged makes the next bind
                            // of this row play the animation.
                            stockReport.setShowLikeAnim(true);
                            notifyDataSetChanged();
                            // context must be an Activity here, as in the login calls.
                            RatingTipsUtils.shouldShowRatingTips((Activity) context);
                        }
                    });
            // Event 18 is logged when the like request is sent, not when it succeeds, and the
            // unlike path logs nothing.
            trackRewardClick(stockReport.getStatusId());
        }
    }

    /**
     * Opens the detail screen for the built Status with extra_position_to_comment set, without a
     * login check.
     */
    public void openComments(StockReport report) {
        Intent intent = new Intent(context, StatusDetailActivity.class);
        intent.putExtra("status", buildStatus(report));
        intent.putExtra("extra_position_to_comment", true);
        context.startActivity(intent);
    }

    /**
     * Looks up every child view once, when BaseQuickAdapter creates the holder for an inflated
     * item layout; bindView and bindActions read these fields on each bind.
     */
    public static class ViewHolder extends BaseViewHolder {

        private TextView contentView;
        private TextView eventTypeView;
        private TextView eventPriceView;
        private TextView eventTradeCompanyView;
        private TextView retweetCountView;
        private TextView commentCountView;
        private ImageView likeIcon;
        private TextView rewardSnowcoinView;
        private View itemWrapper;
        private View retweetCountLayout;
        private View commentCountLayout;
        private View rewardCountLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            itemWrapper = itemView.findViewById(R.id.itemWrapper);
            contentView = (TextView) itemView.findViewById(R.id.contentView);
            eventTypeView = (TextView) itemView.findViewById(R.id.eventTypeView);
            eventPriceView = (TextView) itemView.findViewById(R.id.eventPriceView);
            eventTradeCompanyView = (TextView) itemView.findViewById(R.id.eventTradeCompanyView);
            retweetCountView = (TextView) itemView.findViewById(R.id.retweet_count);
            commentCountView = (TextView) itemView.findViewById(R.id.comment_count);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_like);
            rewardSnowcoinView = (TextView) itemView.findViewById(R.id.reward_snowcoin);
            retweetCountLayout = itemView.findViewById(R.id.retweet_count_view);
            commentCountLayout = itemView.findViewById(R.id.comment_count_view);
            rewardCountLayout = itemView.findViewById(R.id.reward_count_view);
        }
    }

}
