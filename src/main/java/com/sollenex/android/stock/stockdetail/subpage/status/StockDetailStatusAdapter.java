/*
 * Adapts a list of Status posts into recycler rows on the stock detail page, each row being one
 * inflated layout whose card views are shown, hidden and bound per post. Setting or adding data,
 * and refreshList, first build a cached PreparedShowObj (formatted text, title, date, source
 * label) for every post lacking one. Binding then runs convert, bindStatus, the divider rule,
 * bindCardContent and exposure reporting. Font size, highlight flags and the optional public
 * timeline are adapter-wide state read by both stages. A font preference listener and a local
 * "answer complete" broadcast update data and trigger a refresh.
 */
package com.sollenex.android.stock.stockdetail.subpage.status;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.RepostListener;
import com.sollenex.android.community.model.PaidMention;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapter2;
import com.sollenex.android.status.cache.StatusAdCacheHelper;
import com.sollenex.android.status.ui.adapter.StatusImageOptions;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.android.status.ui.view.StatusCardAd;
import com.sollenex.android.status.ui.view.StatusCardContent;
import com.sollenex.android.status.ui.view.StatusCardFoot;
import com.sollenex.android.status.ui.view.StatusCardGroupLayout;
import com.sollenex.android.status.ui.view.StatusCardHeader;
import com.sollenex.android.status.ui.view.StatusCardImages;
import com.sollenex.android.status.ui.view.StatusCardMore;
import com.sollenex.android.status.ui.view.StatusCardNews;
import com.sollenex.android.status.ui.view.StatusCardOfferHeads;
import com.sollenex.android.status.ui.view.StatusCardRelay;
import com.sollenex.android.status.ui.view.StatusCardTitle;
import com.sollenex.android.v2.base.api.StatusStore;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Rows use one layout; which cards appear is decided per Status in bindCardContent rather than by
 * view type.
 */
public class StockDetailStatusAdapter extends BaseQuickAdapter<Status, StockDetailStatusAdapter.StockDetailStatusItemViewHolder> {

    /**
     * Tag for the Logger2 call in setFromContextTag.
     */
    private static final String logTag = StatusListAdapter.class.getSimpleName();

    /**
     * Used for preferences, resources, the broadcast subscription and as the context handed to
     * header and relay cards.
     */
    private BaseActivity activity;
    //自己包装的一个actionlistener
    private StatusActionManager dispatcher;
    //是否隐藏第一行的分割线
    private boolean hideFirstDivider = false;
    //是否的开启高亮模式
    private boolean highlightEnabled = false;
    /**
     * Forwarded to headerCard.bindStatus on both the ad and normal paths.
     */
    private boolean compactMode = false;
    protected boolean optionEnabled = false;
    //是否的显示额外的分割线
    private boolean showExtraDivider;
    //高亮的关键词
    private String highlightKeyword;
    /**
     * Chooses which exposure events reportExposure sends; also returned by getSource.
     */
    private String sourceTag;
    //字体大小
    private int fontSizeLevel = 1;

    /**
     * Chosen once in the constructor from the night-mode flag, so a theme switch needs a new
     * adapter.
     */
    private int defaultLogoRes;
    /**
     * Looked up by getPageCode to produce the code sent to the ad and relay cards.
     */
    private String fromContextTag;
    /**
     * Shared scheme instance handed to groupCard on every bind.
     */
    private StockColorScheme cardImageHelper;


    /**
     * These three fields drive the extra public-timeline pass at the end of bindCardContent
     * whenever publicTimeline is non-null; the adapter reference is weak so this adapter does not
     * keep the other one alive.
     */
    private WeakReference<PublicTimelineAdapter2> publicTimelineAdapterRef;
    private PublicTimeline publicTimeline;
    private WeakMessageHandler timelineDispatcher;

    /**
     * Holds the card views looked up once per inflated row, so binding avoids repeated
     * findViewById calls.
     */
    public class StockDetailStatusItemViewHolder extends BaseViewHolder {
        StatusCardTitle titleCard;
        StatusCardHeader headerCard;
        StatusCardContent contentCard;
        StatusCardNews newsCard;
        StatusCardImages imagesCard;
        StatusCardAd adCard;
        StatusCardRelay relayCard;
        StatusCardGroupLayout groupCard;
        View lineView;
        StatusCardFoot footCard;
        StatusCardMore moreCard;
        View dividerView;
        View footDividerView;
        StatusCardOfferHeads offerHeadsCard;
        private WeakMessageHandler msgDispatcher;

        /**
         * Holders are recycled, so the handler is wired only on the first bind; later calls see
         * msgDispatcher set and do nothing, keeping the first dispatcher's handler.
         */
        void bindDispatcher(StatusActionManager dispatcher) {
            if (msgDispatcher == null) {
                msgDispatcher = dispatcher.handler;
                titleCard.setMsgDispatcher(msgDispatcher);
                headerCard.setMsgDispatcher(msgDispatcher);
                contentCard.setMsgDispatcher(msgDispatcher);
                newsCard.setMsgDispatcher(msgDispatcher);
                imagesCard.setMsgDispatcher(msgDispatcher);
                adCard.setMsgDispatcher(msgDispatcher);
                relayCard.setMsgDispatcher(msgDispatcher);
                groupCard.setMsgHandler(msgDispatcher);
                footCard.setMsgDispatcher(msgDispatcher);
            }
        }

        /**
         * Each cast assumes the layout declares that custom view under that id; a mismatch fails
         * here with ClassCastException.
         */
        public StockDetailStatusItemViewHolder(View itemView) {
            super(itemView);
            titleCard = (StatusCardTitle) itemView.findViewById(R.id.status_card_title_id);
            headerCard = (StatusCardHeader) itemView.findViewById(R.id.status_card_header_id);
            contentCard = (StatusCardContent) itemView.findViewById(R.id.status_container);
            newsCard = (StatusCardNews) itemView.findViewById(R.id.status_news_layout);
            imagesCard = (StatusCardImages) itemView.findViewById(R.id.status_image_layout);
            adCard = (StatusCardAd) itemView.findViewById(R.id.ad_card_container);
            relayCard = (StatusCardRelay) itemView.findViewById(R.id.reStatusView);
            groupCard = (StatusCardGroupLayout) itemView.findViewById(R.id.trade_opportunity);
            lineView = itemView.findViewById(R.id.status_line);
            footCard = (StatusCardFoot) itemView.findViewById(R.id.status_card_foot_id);
            moreCard = (StatusCardMore) itemView.findViewById(R.id.status_card_more_id);
            dividerView = itemView.findViewById(R.id.divider);
            footDividerView = itemView.findViewById(R.id.divider_foot);
            offerHeadsCard = (StatusCardOfferHeads) itemView.findViewById(R.id.offer_head);
        }
    }

    /**
     * Java runs field initializers before this body, so fontSizeListener and
     * answerCompleteReceiver already exist when registered below. The preferences keep only a weak
     * reference to the listener, so holding it in a field keeps it alive as long as the adapter.
     * The broadcast subscription is handed to the activity, which owns its lifetime.
     */
    public StockDetailStatusAdapter(BaseActivity context) {
        super(R.layout.cmy_list_item_status_v2);
        activity = context;
        dispatcher = new StatusActionManager(activity, this);
        cardImageHelper = StockColorScheme.getInstance();
        StatusImageOptions.loadVerifyIcons(activity);
        SharedPreferences fontSizePreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Falls back to level 1 when the font key was never stored.
        fontSizeLevel = fontSizePreferences.getInt(ResourceUtils.getString(R.string.key_font_size_level), 1);
        fontSizePreferences.registerOnSharedPreferenceChangeListener(fontSizeListener);
        //获取黑夜主题
        if (ThemeManager.getInstance().isNightMode()) {
            // Night theme gets its own default logo, later passed to relayCard.
            defaultLogoRes = R.drawable.default_logo_night;
        } else {
            defaultLogoRes = R.drawable.default_logo;
        }

        //answer
        activity.addSubscription(
                rx.android.content.ContentObservable.fromLocalBroadcast(activity, new IntentFilter("com.sollenex.android.action.statusAnswerComplete"))
                        .subscribe(answerCompleteReceiver));
    }

    /**
     * The base adapter calls this per visible row; all work is delegated to bindStatus.
     */
    @Override
    protected void convert(StockDetailStatusAdapter.StockDetailStatusItemViewHolder holder, Status item) {
        bindStatus(holder, item);
    }

    protected void bindStatus(StockDetailStatusAdapter.StockDetailStatusItemViewHolder holder, Status status) {

        // Layout position counts header views, so it is shifted to a data index; with one header,
        // layout position 3 becomes 2.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();


        // Any exception while binding is printed and dropped, leaving the row with whatever was
        // set before the failure; exposure is still reported below.
        try {
            updateDividerVisibility(position, status, holder.getView(R.id.divider));
            bindCardContent(position, holder, status);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 曝光报告
        reportExposure(position);

    }

    /**
     * 曝光报告
     *
     * @param position position
     */
    private void reportExposure(int position) {
        // Only fixed positions under three source tags produce an event: "htl" at 0 and 3,
        // "sktl_new" and "sktl_hot" at 3. For example "htl" at position 3 sends TrackEvent(1001,
        // 4); every other combination sends nothing.
        TrackEvent trackEvent = null;
        if ("htl".equals(sourceTag)) {
            if (position == 0) {
                trackEvent = new TrackEvent(1001, 3);
            } else if (position == 3) {
                trackEvent = new TrackEvent(1001, 4);
            }
        } else if ("sktl_new".equals(sourceTag)) {
            if (position == 3) {
                trackEvent = new TrackEvent(1001, 5);
            }
        } else if ("sktl_hot".equals(sourceTag)) {
            if (position == 3) {
                trackEvent = new TrackEvent(1001, 6);
            }
        }

        // Positions are reported each time they are bound, so scrolling back re-sends the event.
        if (trackEvent != null) {
            EventTracker.track(trackEvent);
        }
    }

    /**
     * Fills in any missing prepared objects before redrawing, because binding reads the cached
     * text rather than raw fields.
     */
    public void refreshList() {
        prepareMissingShowObjs();
        notifyDataSetChanged();
    }

    @Override
    public void addData(@NonNull Collection<? extends Status> newData) {
        // The base class appends first, so the new items are in getData when the prepare pass
        // runs.
        super.addData(newData);
        prepareMissingShowObjs();
    }

    @Override
    public void setNewData(@Nullable List<Status> data) {
        // Same order as addData; posts already carrying a prepared object keep it.
        super.setNewData(data);
        prepareMissingShowObjs();
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Repost callbacks go straight to the action manager, not to this adapter.
     */
    public void setActionListener(RepostListener listener) {
        dispatcher.setRepostListener(listener);
    }

    /**
     * Passes the keyword to the dispatcher as its source; highlightKeyword is left unchanged.
     */
    public void setSearchKeyword(String keyword) {
        dispatcher.setSource(keyword);
    }

    public String getSource() {
        return sourceTag;
    }

    /**
     * Maps the context tag set by setFromContextTag to a fixed code string; any other tag,
     * including null, gives null, which the ad and relay cards then receive.
     */
    public String getPageCode() {
        if ("HomeFragment".equals(fromContextTag)) {
            return "0x10";
        } else if ("StockDetailFragment热帖".equals(fromContextTag)) {
            return "0x12";
        } else if ("StockDetailFragment新帖".equals(fromContextTag)) {
            return "0x13";
        }
        return null;
    }

    /**
     * Hiding the first divider needs both index 0 and the flag; otherwise ImageUrlUtil decides per
     * post, and VISIBLE is set explicitly because recycled rows may arrive hidden.
     */
    private void updateDividerVisibility(int position, Status status, View dividerView) {
        if (position == 0 && hideFirstDivider) {
            dividerView.setVisibility(View.GONE);
        } else if (ImageUrlUtil.shouldHideDivider(status)) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every card gets an explicit visibility on each path because a recycled holder keeps the
     * state from its previous post.
     */
    public void bindCardContent(int position, StockDetailStatusAdapter.StockDetailStatusItemViewHolder holder, Status status) {
        //设置分发器
        holder.bindDispatcher(dispatcher);
        // Computed once per bind and shared by the ad and relay cards.
        String pageCode = getPageCode();
        if (ImageUrlUtil.hasTitleCard(status)) {
            holder.titleCard.setVisibility(View.VISIBLE);
            holder.titleCard.bindStatus(status);
        } else {
            holder.titleCard.setVisibility(View.GONE);
        }

        // AD
        if (status.getMark() == 2) {
            holder.newsCard.setVisibility(View.GONE);
            holder.contentCard.setVisibility(View.GONE);
            holder.groupCard.setVisibility(View.GONE);
            holder.imagesCard.setVisibility(View.GONE);
            holder.relayCard.setVisibility(View.GONE);
            holder.titleCard.setVisibility(View.GONE);
            holder.moreCard.setVisibility(View.GONE);
            holder.footCard.setVisibility(View.GONE);

            holder.headerCard.setVisibility(View.VISIBLE);
            holder.adCard.setVisibility(View.VISIBLE);

            holder.headerCard.bindStatus(activity, status, highlightEnabled, highlightKeyword, position, compactMode);
            holder.adCard.bindStatus(status, pageCode);
            holder.footCard.bindStatus(status);
            return;
        }

        // The ad card may still be visible from an earlier ad bound into this holder.
        holder.adCard.setVisibility(View.GONE);
        holder.headerCard.setVisibility(View.VISIBLE);

        // quote card
        if (status.getQuoteCards() != null) {
            holder.newsCard.setVisibility(View.VISIBLE);
            holder.newsCard.bindStatus(status, fontSizeLevel, false);
            holder.contentCard.setVisibility(View.GONE);
            holder.imagesCard.setVisibility(View.GONE);
        } else { // 其他正常卡片
            holder.newsCard.setVisibility(View.GONE);
            holder.contentCard.setVisibility(View.VISIBLE);
            holder.imagesCard.setVisibility(View.VISIBLE);
            holder.contentCard.bindStatus(status, fontSizeLevel);
            holder.imagesCard.bindStatus(status);
        }

        holder.relayCard.setVisibility(View.VISIBLE);
        holder.groupCard.setVisibility(View.VISIBLE);
        // The foot stays hidden on normal rows but is still bound, matching the ad path.
        holder.footCard.setVisibility(View.GONE);
        holder.moreCard.setVisibility(View.VISIBLE);

        holder.headerCard.bindStatus(activity, status, highlightEnabled, highlightKeyword, position, compactMode);
        holder.relayCard.bindStatus(activity, status, pageCode, fontSizeLevel, defaultLogoRes, position);
        holder.groupCard.bindStatus(cardImageHelper, status, position);
        holder.footCard.bindStatus(status);
        holder.moreCard.bindStatus(status);

        //线
        boolean isAnswer = "UNANSWERED".equals(ImageUrlUtil.getPaidMentionState(status))
                && ImageUrlUtil.getPaidMentionUserId(status) == UserSession.getInstance().getUserId();
        // The line shows for plain posts that are not an unanswered paid mention addressed to the
        // signed-in user; a retweet or such a mention shows it only when status.card is set.
        if (status.getRetweetedStatus() == null && !isAnswer) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            if (status.card != null) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.GONE);
            }
        }

        // Offer heads need both an offer and at least one reply avatar; a null or empty avatar
        // list hides them.
        boolean hasAnswer = status.getOffer() != null;
        boolean hasAnswerCount = status.getReplyUserImages() != null && status.getReplyUserImages().size() != 0;

        if (hasAnswer && hasAnswerCount) {
            holder.offerHeadsCard.setVisibility(View.VISIBLE);
            holder.offerHeadsCard.bindStatus(status);
        } else {
            holder.offerHeadsCard.setVisibility(View.GONE);
        }

        // When a public timeline is attached it overrides parts of the normal binding: visible
        // cards get timeline hooks, the group card is hidden, dividers are forced, and the
        // offer-heads decision is recomputed from timeline data.
        if (publicTimeline != null) {

            // The timeline JSON is parsed on every bind of every row, the same data each time.
            PublicTimelineStatus timelineStatus = GsonUtil.getGson().fromJson(publicTimeline.getData(), PublicTimelineStatus.class);

            // Visibility set by the quote-card branch decides which of content, news and image
            // cards get the timeline.
            if (holder.contentCard.getVisibility() == View.VISIBLE) {
                holder.contentCard.bindPublicTimeline(publicTimelineAdapterRef, timelineStatus, fontSizeLevel);
            }
            if (holder.newsCard.getVisibility() == View.VISIBLE) {
                holder.newsCard.setPublicTimeline(publicTimelineAdapterRef);
            }
            if (holder.imagesCard.getVisibility() == View.VISIBLE) {
                holder.imagesCard.setPublicTimeline(publicTimeline);
            }

            holder.groupCard.setVisibility(View.GONE);
            holder.footCard.setPublicTimeline(timelineDispatcher);
            holder.footDividerView.setVisibility(View.VISIBLE);
            // The extra divider replaces whatever updateDividerVisibility chose earlier for this
            // row.
            holder.dividerView.setVisibility(showExtraDivider ? View.VISIBLE : View.GONE);

            holder.headerCard.bindTimeline(publicTimeline, timelineDispatcher, timelineStatus.getTag());

            boolean timelineHasAnswer = timelineStatus.getOffer() != null;
            boolean timelineHasAnswerCount = timelineStatus.getReplyUserImages() != null && timelineStatus.getReplyUserImages().size() != 0;

            // Replaces the earlier offer-heads result, so the post's own offer data no longer
            // counts here.
            if (timelineHasAnswer && timelineHasAnswerCount) {
                holder.offerHeadsCard.setVisibility(View.VISIBLE);
                holder.offerHeadsCard.bindPublicTimeline(publicTimeline, timelineStatus, timelineDispatcher);
            } else {
                holder.offerHeadsCard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skips posts already prepared, keeping repeated refreshes cheap.
     */
    private void prepareMissingShowObjs() {
        List<Status> statuses = getData();
        for (Status s : statuses) {
            if (s.getPreparedShowObj() == null) {
                prepareShowObj(s);
            }
        }
    }

    /**
     * Rebuilds every post unconditionally; needed after a font change because the title size is
     * baked into the cached text.
     */
    private void prepareAllShowObjs() {
        List<Status> statuses = getData();
        for (Status s : statuses) {
            prepareShowObj(s);
        }
    }

    /* 数据初始化 */
    public void prepareShowObj(Status status) {
        // Builds all display strings once so binding only reads cached values; the object is
        // attached last, after every step has run.
        Status.PreparedShowObj preparedShowObj = new Status.PreparedShowObj();
        preparedShowObj.createDateLabel = formatCreateDate(status);

        // A non-empty topic description wins over the plain description.
        String text = TextUtils.isEmpty(status.getTopicDesc()) ? status
                .getDescription() : status.getTopicDesc();
        text = ImageUrlUtil.processDescription(text, status.getStatusId());

        if (status.isAnswer()) {
            text = ImageUrlUtil.formatAnswerText(text, status.isRefused(), getContext());

        }

        // News-source posts get extra formatting, and the source is appended only when a topic
        // title or title exists.
        if ("新闻".equals(status.getSource())) {
            text = ImageUrlUtil.formatNewsText(status.getStatusId(), text);
            if (!TextUtils.isEmpty(status.getTopicTitle())
                    || !TextUtils.isEmpty(status.getTitle())) {
                text = ImageUrlUtil.appendSource(text, status.getSource());
            }
        }

        // Size is derived from the current fontSizeLevel, which is why cached objects go stale
        // when the font setting changes.
        int largeSize = FontHelper.getLargeTitleSize(fontSizeLevel);
        // Highlighting requires both the flag and a non-empty keyword; markHighlight is given only
        // the text, not the keyword.
        if (highlightEnabled && !TextUtils.isEmpty(highlightKeyword)) {
            preparedShowObj.textFromHtml = SNBHtmlUtil.fromHtml(SNBHtmlUtil.markHighlight(text), this.getContext(),
                    true, largeSize);
        } else {
            preparedShowObj.textFromHtml = SNBHtmlUtil
                    .fromHtml(text, this.getContext(), true, largeSize);
        }

        // Topic title is preferred over title; with neither, titleFromHtml stays unset.
        if (!TextUtils.isEmpty(status.getTopicTitle())) {
            if (highlightEnabled && !TextUtils.isEmpty(highlightKeyword)) {
                preparedShowObj.titleFromHtml = Html.fromHtml(SNBHtmlUtil.markHighlight(status.getTopicTitle()));
            } else {
                preparedShowObj.titleFromHtml = Html.fromHtml(status.getTopicTitle());
            }
        } else if (!TextUtils.isEmpty(status.getTitle())) {
            if (highlightEnabled && !TextUtils.isEmpty(highlightKeyword)) {
                preparedShowObj.titleFromHtml = Html.fromHtml(SNBHtmlUtil.markHighlight(status.getTitle()));
            } else {
                preparedShowObj.titleFromHtml = Html.fromHtml(status.getTitle());
            }
        }
        // Fills the localized source template with the post's source value.
        preparedShowObj.sourceLabel = String.format(getContext().getString(R.string.source),
                status.getSource());

        // A retweeted post is prepared recursively, so nested reposts get their own cached
        // objects.
        if (status.getRetweetedStatus() != null) {
            prepareShowObj(status.getRetweetedStatus());
        }

        status.setPreparedShowObj(preparedShowObj);
    }

    /**
     * A missing creation date gives an empty label instead of failing the whole preparation.
     */
    private String formatCreateDate(Status status) {
        Date createDate = status.getCreatedAt();
        if (createDate == null) {
            return "";
        }
        return DateUtil.formatTime(createDate, getContext());
    }

    /**
     * The id is read before the item is removed, so the store and local list drop the same post. A
     * bad index throws at get, is printed, and nothing is deleted; on success the ad cache is
     * cleared and the list redrawn.
     */
    public void deleteStatus(int position) {
        try {
            StatusStore.getInstance().deleteStatus(getData().get(position).getStatusId());
            getData().remove(position);
            StatusAdCacheHelper.clearCache(activity);
            refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to the answer-complete broadcast; without the id extra the id is 0. Only the first
     * paid mention of each matching post is set to ANSWERED.
     */
    private DefaultSubscriber answerCompleteReceiver = new DefaultSubscriber<Intent>() {

        @Override
        public void onNext(Intent intent) {
            long id = intent.getLongExtra("extra_status_id", 0);
            List<Status> statuses = getData();
            for (Status s : statuses) {
                if (id == s.getStatusId() && s.getPaidMention() != null && s.getPaidMention().size() > 0) {
                    PaidMention mention = s.getPaidMention().get(0);
                    mention.setState("ANSWERED");
                }
            }

            // Prepared objects are not rebuilt here, but the line rule reads the mention state at
            // bind time, so the redraw picks up the change.
            refreshList();
        }

    };

    /**
     * Only the font-size key matters; other preference changes are ignored.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener fontSizeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            //update the new font size when font settings has been changed
            if (key.equals(getContext().getString(R.string.key_font_size_level))) {
                fontSizeLevel = sharedPreferences.getInt(key, 1);
                // All posts are re-prepared first so refreshList finds none missing and only
                // redraws.
                prepareAllShowObjs();
                refreshList();
            }
        }
    };

    /**
     * Must be set before binding for getPageCode to return a code; the debug log records the tag
     * and this adapter instance.
     */
    public void setFromContextTag(String fromContextTag) {
        Logger2.debug(logTag, "setFromContextTag mFromContextTag = " + fromContextTag + " this = " + this);

        this.fromContextTag = fromContextTag;
    }

    /**
     * Every post whose card param equals answerId gets the new follow state, not just the first
     * match; posts without a card or param are skipped.
     */
    public void updateClientFollow(String answerId, int status) {
        List<Status> statuses = getData();
        for (Status s : statuses) {
            if (s.card != null && s.card.param != null && s.card.param.equals(answerId)) {
                s.card.clientFollow = status;
            }
        }
        refreshList();
    }

}
