/*
 * Adapts a list of Status items into feed rows, building each status's display text once and
 * binding it to a view holder of card sub-views. The registered data-set observer fills in
 * prepared display objects for statuses that lack one whenever the data changes or is invalidated,
 * so getView binds without rebuilding HTML, and a font-size preference change rebuilds them all.
 * getView first shows or hides the row's first child, then bindStatusView picks which cards show
 * from the ad mark, quote cards, retweet, offer and comments. A bound public timeline then
 * overrides footer and divider parts. A local broadcast marks paid mentions answered, while delete
 * and client-follow updates edit items in place and refresh.
 */
package com.sollenex.android.status.ui.adapter;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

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
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.RepostListener;
import com.sollenex.android.community.model.PaidMention;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapter2;
import com.sollenex.android.status.cache.StatusAdCacheHelper;
import com.sollenex.android.status.cache.StatusBizManager;
import com.sollenex.android.v2.base.api.StatusStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class StatusListAdapter extends BaseGroupAdapter<Status> {
    private static final String TAG = "StatusListAdapter";
    /**
     * Set only by bindPublicTimeline; while non-null, every bindStatusView call runs the timeline
     * pass, which parses its data as JSON again for each bound row.
     */
    private PublicTimeline publicTimeline;
    /**
     * Held weakly so this adapter does not keep the timeline adapter alive; it is handed on to the
     * content, news and relay cards.
     */
    private WeakReference<PublicTimelineAdapter2> timelineAdapter;
    private WeakMessageHandler timelineHelper;
    private boolean showDivider;

    private StatusBizManager adapterHelper;

    private StockColorScheme layoutConfig;
    /**
     * Starts at 1, is read from preferences in the constructor and is replaced by
     * fontSizeListener; it feeds the content, news, relay and comment cards and the title size
     * baked into prepared text.
     */
    private int fontSizeLevel = 1;
    private BaseActivity activity;
    /**
     * When true, row 0 has its first child hidden regardless of its status.
     */
    private boolean hideFirstCard = false;
    private boolean bonusMode = false;

    /**
     * Highlighting in prepareShowObj applies only when this is true and highlightKeyword is
     * non-empty; the header card receives both values as they are.
     */
    private boolean highlight = false;
    private String highlightKeyword;

    private boolean compactHeader = false;

    private String channel;

    /**
     * Chosen once in the constructor from the night-mode state at that moment and passed to the
     * relay card on every bind.
     */
    private int defaultLogoRes;

    /**
     * Prepares missing display objects before forwarding, so any notifyDataSetChanged or
     * notifyDataSetInvalidated, including the one from setItems, leaves every top-level item
     * prepared before rows rebind.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            prepareUnpreparedStatuses();
            super.onChanged();
        }

        @Override
        public void onInvalidated() {
            prepareUnpreparedStatuses();
            super.onInvalidated();
        }

    };

    /**
     * Only the value "HomeFragment" makes getHomeTrackCode return a code; any other value, or
     * null, gives null.
     */
    private String fromContextTag;

    /**
     * Every item whose id equals the broadcast's status id has the state of its first paid mention
     * set; a missing extra reads as 0, and the list is refreshed even when nothing matched.
     */
    private DefaultSubscriber<Intent> answerCompleteReceiver = new DefaultSubscriber<Intent>() {

        @Override
        public void onNext(Intent intent) {
            long statusId = intent.getLongExtra("extra_status_id", 0);
            for (Status status : getItems()) {
                if (statusId == status.getStatusId()) {
                    if (status.getPaidMention() != null
                            && status.getPaidMention().size() > 0) {
                        PaidMention pm = (PaidMention) status.getPaidMention().get(0);
                        pm.setState("ANSWERED");
                    }
                }
            }
            notifyDataSetChanged();
        }
    };


    /** The bonus list's adapter: every status in it carries a bonus. */
    public void setBonusMode(boolean bonusMode) {
        this.bonusMode = bonusMode;
    }

    public void setHideFirstCard(boolean hideFirstCard) {
        this.hideFirstCard = hideFirstCard;
    }

    public void applyCommunityEvent(RepostListener repostListener) {
        adapterHelper.setRepostListener(repostListener);
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setHighlightKeyword(String keyword) {
        highlightKeyword = keyword;
    }

    public void setKeyword(String keyword) {
        setHighlightKeyword(keyword);
    }

    /**
     * Fetches the StockColorScheme singleton again; the group-layout card receives it on each
     * bind.
     */
    public void resetLayoutConfig() {
        this.layoutConfig = StockColorScheme.getInstance();
    }

    public void applyFilter(String filter) {
        this.adapterHelper.setSourceTag(filter);
    }

    public void setCompactHeader(boolean compact) {
        this.compactHeader = compact;
    }

    public StatusListAdapter(BaseActivity activity) {
        super(activity, R.layout.cmy_list_item_status_v2);
        this.activity = activity;
        // The helper owns the handler that every view holder receives and gets the repost listener
        // and source tag passed in later.
        adapterHelper = new StatusBizManager(activity, this);
        layoutConfig = StockColorScheme.getInstance();

        StatusImageOptions.loadVerifyIcons(this.activity);
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this.activity);
        // Reads the stored level, or 1 if none is stored, so the first prepared texts already use
        // the user's size.
        fontSizeLevel = pref.getInt(
                ResourceUtils.getString(R.string.key_font_size_level), 1);
        // The listener is kept in a field, so it stays reachable for as long as the adapter is.
        pref.registerOnSharedPreferenceChangeListener(fontSizeListener);
        // Registered before any items arrive, so the first setItems call already triggers
        // preparation.
        registerDataSetObserver(dataSetObserver);

        // 夜间模式默认图片选择
        if (ThemeManager.getInstance().isNightMode()) {
            defaultLogoRes = R.drawable.default_logo_night;
        } else {
            defaultLogoRes = R.drawable.default_logo;
        }

        // The subscription is added to the activity's subscriptions, so the answer-complete
        // receiver runs only while that subscription is active.
        this.activity.addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this.activity, new IntentFilter(
                "com.sollenex.android.action.statusAnswerComplete")).subscribe(answerCompleteReceiver));

    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Exposes the same handler that is passed to every StatusItemViewHolder.
     */
    public WeakMessageHandler getStatusHelper() {
        return adapterHelper.handler;
    }

    @Override
    public Status getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Returns "0x10" only for the home context and null otherwise; the value goes to the ad and
     * relay cards.
     */
    public String getHomeTrackCode() {
        if ("HomeFragment".equals(fromContextTag))
            return "0x10";
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = super.getView(position, convertView, parent);

        // Any exception while binding is printed and swallowed, so a row is still returned and
        // position tracking still runs.
        try {
            Status status = (Status) getItem(position);
            updateCardVisibility(position, status, (ViewGroup) contentView);
            bindStatusView(position, contentView, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackPosition(position);
        return contentView;
    }

    /**
     * Fires on every getView call for a matching position, so a row that scrolls back into view is
     * tracked again; for example channel "htl" at position 3 sends TrackEvent(1001, 4).
     */
    private void trackPosition(int position) {
        TrackEvent event = null;
        if ("htl".equals(channel)) {
            if (position == 0)
                event = new TrackEvent(1001, 3);

            if (position == 3)
                event = new TrackEvent(1001, 4);
        } else if ("sktl_new".equals(channel)) {
            if (position == 3)
                event = new TrackEvent(1001, 5);
        } else if ("sktl_hot".equals(channel)) {
            if (position == 3)
                event = new TrackEvent(1001, 6);
        }
        if (event != null)
            EventTracker.track(event);
    }

    /**
     * Visibility is always set to VISIBLE on the fall-through path because recycled rows may still
     * carry GONE from an earlier position.
     */
    private void updateCardVisibility(int position, Status status, ViewGroup contentView) {
        if (position == 0 && hideFirstCard) {
            contentView.getChildAt(0).setVisibility(View.GONE);
            return;
        }
        if (ImageUrlUtil.shouldHide(status)) {
            contentView.getChildAt(0).setVisibility(View.GONE);
            return;
        }
        contentView.getChildAt(0).setVisibility(View.VISIBLE);
    }

    /**
     * The view holder is cached in the view's tag, and every card's visibility is set explicitly
     * on each bind because rows are recycled between different kinds of status.
     */
    public void bindStatusView(int position, View contentView, Status status) {
        StatusItemViewHolder viewHolder;
        if (contentView.getTag() == null) {
            viewHolder = new StatusItemViewHolder(contentView, adapterHelper.handler);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (StatusItemViewHolder) contentView.getTag();
        }


        String trackCode = getHomeTrackCode();
        // 标题卡处理
        if (ImageUrlUtil.hasTitleCard(status)) {
            viewHolder.statusCardTitle.setVisibility(View.VISIBLE);
            viewHolder.statusCardTitle.bindStatus(status);
        } else {
            viewHolder.statusCardTitle.setVisibility(View.GONE);
        }

        // Mark 2 takes the ad path. Only the header and ad cards are shown, the foot is bound
        // while hidden, and the early return skips the retweet, offer and timeline handling.
        if (status.getMark() == 2) {
            // 广告卡处理
            viewHolder.statusCardNews.setVisibility(View.GONE);
            viewHolder.statusCardContent.setVisibility(View.GONE);
            viewHolder.statusCardGroupLayout.setVisibility(View.GONE);
            viewHolder.statusCardImages.setVisibility(View.GONE);
            viewHolder.statusCardRelay.setVisibility(View.GONE);
            // Hides the title card even if hasTitleCard made it visible above.
            viewHolder.statusCardTitle.setVisibility(View.GONE);
            viewHolder.statusCardMore.setVisibility(View.GONE);
            viewHolder.excellentComment.setVisibility(View.GONE);
            viewHolder.statusCardFoot.setVisibility(View.GONE);

            viewHolder.statusCardHeader.setVisibility(View.VISIBLE);
            viewHolder.statusCardAd.setVisibility(View.VISIBLE);
            viewHolder.statusCardHeader.bindStatus(activity, status, highlight, highlightKeyword, position, compactHeader);
            viewHolder.statusCardAd.bindStatus(status, trackCode);
            viewHolder.statusCardFoot.bindStatus(status);
            return;
        }

        viewHolder.statusCardAd.setVisibility(View.GONE);
        viewHolder.statusCardHeader.setVisibility(View.VISIBLE);

        // 新闻卡渲染
        if (status.getQuoteCards() != null) {
            viewHolder.statusCardNews.setVisibility(View.VISIBLE);
            viewHolder.statusCardNews.bindStatus(status, fontSizeLevel, false);
            viewHolder.statusCardContent.setVisibility(View.GONE);
            viewHolder.statusCardImages.setVisibility(View.GONE);
        } else {
            viewHolder.statusCardNews.setVisibility(View.GONE);
            viewHolder.statusCardContent.setVisibility(View.VISIBLE);
            viewHolder.statusCardImages.setVisibility(View.VISIBLE);
            viewHolder.statusCardContent.bindStatus(status, fontSizeLevel);
            viewHolder.statusCardImages.bindStatus(status);
        }
        viewHolder.statusCardRelay.setVisibility(View.VISIBLE);
        viewHolder.statusCardGroupLayout.setVisibility(View.VISIBLE);
        // The foot is hidden on the normal path as well, though it is still bound below.
        viewHolder.statusCardFoot.setVisibility(View.GONE);
        viewHolder.statusCardMore.setVisibility(View.VISIBLE);
        viewHolder.statusCardHeader.bindStatus(activity, status, highlight, highlightKeyword, position, compactHeader);
        viewHolder.statusCardRelay.bindStatus(activity, status, trackCode, fontSizeLevel, defaultLogoRes, position);
        viewHolder.statusCardGroupLayout.bindStatus(layoutConfig, status, position);
        viewHolder.statusCardFoot.bindStatus(status);
        viewHolder.statusCardMore.bindStatus(status);

        if (status.getExcellentComments() != null && status.getExcellentComments().size() > 0) {
            viewHolder.excellentComment.bindComment(status, fontSizeLevel);
            viewHolder.excellentComment.setVisibility(View.VISIBLE);
        } else {
            viewHolder.excellentComment.setVisibility(View.GONE);
        }

        // True when the answer state is "UNANSWERED" and the answering user is the current session
        // user.
        boolean isVisible = false;
        if ("UNANSWERED".equals(ImageUrlUtil.getAnswerState(status))
                && ImageUrlUtil.getAnswerUserId(status) == UserSession.getInstance().getUserId())
            isVisible = true;

        // The separator line is hidden only when the status has a retweet or a pending answer for
        // this user and has no card; a plain status always shows it.
        if (status.getRetweetedStatus() != null || isVisible) {
            if (status.card != null) {
                viewHolder.statusLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.statusLine.setVisibility(View.GONE);
            }
        } else {
            viewHolder.statusLine.setVisibility(View.VISIBLE);
        }


        // 如果包含转发就不再显示图片
        if (status.getRetweetedStatus() != null) {
            viewHolder.statusCardImages.setVisibility(View.GONE);
        }

        //设置悬赏卡开头
        boolean setOffer = false;
        if (status.getOffer() != null) setOffer = true;

        boolean isHaveReplyImage = false;
        if (status.getReplyUserImages() != null && status.getReplyUserImages().size() != 0) {
            isHaveReplyImage = true;
        }

        // The offer heading needs both an offer and at least one reply-user image; either alone
        // leaves it hidden.
        if (setOffer && isHaveReplyImage) {
            viewHolder.offerHead.setVisibility(View.VISIBLE);
            viewHolder.offerHead.bindStatus(status);
        } else {
            viewHolder.offerHead.setVisibility(View.GONE);
        }

        // The checks below read the visibility just set above, so only cards that are showing get
        // timeline hooks; reordering this pass before the visibility steps would change which
        // cards are hooked.
        if (publicTimeline != null) {

            // 时间轴处理
            PublicTimelineStatus timelineStatus = GsonUtil.getGson().fromJson(publicTimeline.getData(), PublicTimelineStatus.class);

            if (viewHolder.statusCardContent.getVisibility() == View.VISIBLE)
                viewHolder.statusCardContent.bindPublicTimeline(timelineAdapter, timelineStatus, fontSizeLevel);

            if (viewHolder.statusCardNews.getVisibility() == View.VISIBLE) {
                viewHolder.statusCardNews.setPublicTimeline(timelineAdapter);
            }

            if (viewHolder.statusCardImages.getVisibility() == View.VISIBLE)
                viewHolder.statusCardImages.setPublicTimeline(publicTimeline);

            viewHolder.statusCardGroupLayout.setVisibility(View.GONE);

            // Mode 1 hides the foot but shows the foot divider and, depending on showDivider, the
            // list divider; any other mode hides both dividers.
            if (timelineStatus.getMode() == 1) {
                //当 mode == 1 的时候不显示转发、喜欢、回复
                viewHolder.statusCardFoot.setPublicTimeline(timelineHelper);
                viewHolder.statusCardFoot.setVisibility(View.GONE);
                viewHolder.footDividerView.setVisibility(View.VISIBLE);
                viewHolder.dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            } else {
                viewHolder.statusCardFoot.setVisibility(View.GONE);
                // 隐藏 footer 部分的分割线
                viewHolder.footDividerView.setVisibility(View.GONE);
                viewHolder.dividerView.setVisibility(View.GONE);
            }

            viewHolder.statusCardHeader.bindTimeline(
                    publicTimeline,
                    timelineHelper,
                    timelineStatus.getTag());

            if (viewHolder.statusCardRelay.getVisibility() == View.VISIBLE)
                viewHolder.statusCardRelay.updateTextColor(timelineAdapter, status.getStatusId());
        }
    }

    /**
     * Checks top-level items only; retweeted statuses are prepared through the recursion in
     * prepareShowObj.
     */
    private void prepareUnpreparedStatuses() {
        for (Status status : getItems()) {
            if (status.getPreparedShowObj() == null) {
                prepareShowObj(status);
            }
        }
    }

    /**
     * Rebuilds every item even if already prepared, because the title size baked into the text
     * depends on fontSizeLevel.
     */
    private void prepareAllStatuses() {
        for (Status status : getItems()) {
            prepareShowObj(status);
        }
    }

    /**
     * Text is the topic description when non-empty, otherwise the description; it then gets
     * description processing, an answer label, news processing and finally HTML conversion. The
     * title comes from the topic title, else the title, and is left unset when both are empty.
     */
    public void prepareShowObj(Status status) {
        Status.PreparedShowObj showObj = new Status.PreparedShowObj();

        showObj.createDateLabel = formatCreateDate(status);
        String text = TextUtils.isEmpty(status.getTopicDesc()) ? status.getDescription() : status.getTopicDesc();

        text = ImageUrlUtil.processDescription(text, status.getStatusId());


        if (status.isAnswer()) {
            text = ImageUrlUtil.appendAnswerLabel(text, status.isRefused(), getContext());
        }

        if ("新闻".equals(status.getSource())) {
            text = ImageUrlUtil.processNewsText(status.getStatusId(), text);

            // The more label is appended only for the news source when a topic title or a title
            // exists.
            if (!TextUtils.isEmpty(status.getTopicTitle()) || !TextUtils.isEmpty(status.getTitle())) {
                text = ImageUrlUtil.appendMoreLabel(text, status.getSource());
            }
        }


        // Makes the prepared text depend on the current font level, which is why a level change
        // re-prepares every status.
        int largeSize = FontHelper.getLargeTitleSize(fontSizeLevel);

        if (highlight && !TextUtils.isEmpty(highlightKeyword)) {
            showObj.textFromHtml = SNBHtmlUtil.fromHtml(
                    (CharSequence) SNBHtmlUtil.highlight(text), getContext(), true, largeSize
            );
        } else {
            showObj.textFromHtml = SNBHtmlUtil.fromHtml(
                    (CharSequence) text, getContext(), true, largeSize
            );
        }

        if (!TextUtils.isEmpty(status.getTopicTitle())) {
            if (highlight && !TextUtils.isEmpty(highlightKeyword)) {
                showObj.titleFromHtml =
                        Html.fromHtml(SNBHtmlUtil.highlight(status.getTopicTitle()));
            } else {
                showObj.titleFromHtml = Html.fromHtml(status.getTopicTitle());
            }
        } else if (!TextUtils.isEmpty(status.getTitle())) {
            if (highlight && !TextUtils.isEmpty(highlightKeyword)) {
                showObj.titleFromHtml =
                        Html.fromHtml(SNBHtmlUtil.highlight(status.getTitle()));
            } else {
                showObj.titleFromHtml = Html.fromHtml(status.getTitle());
            }
        }
        // Formats the R.string.source template with the status source.
        showObj.sourceLabel = String.format(getContext().getString(R.string.source),
                status.getSource());

        // Recurses into the retweeted status before this one is stored, so each status along a
        // retweet chain is prepared.
        if (status.getRetweetedStatus() != null) {
            prepareShowObj(status.getRetweetedStatus());
        }

        status.setPreparedShowObj(showObj);
    }

    /**
     * Returns an empty string when the status has no creation date; otherwise DateUtil formats it.
     */
    private String formatCreateDate(Status status) {
        Date createdAt = status.getCreatedAt();
        if (createdAt == null) {
            return "";
        }

        return DateUtil.format(createdAt, getContext());
    }

    /**
     * An out-of-range position throws at get before the store call, so nothing is deleted or
     * removed; otherwise the store delete, the local removal, the ad-cache clear and the refresh
     * happen in that order.
     */
    public void deleteStatus(int position) {
        try {
            StatusStore.getInstance().deleteStatus(getItems().get(position).getStatusId());
            getItems().remove(position);
            StatusAdCacheHelper.clearCache(activity);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPaused(boolean paused) {
        adapterHelper.setEnabled(paused);
    }

    /**
     * Returns false only for type "USER"; any exception, such as a null type, falls through to
     * true.
     */
    @Override
    public boolean isEnabled(int position) {
        try {
            Status status = (Status) getItem(position);
            return !status.getType().equals("USER");
        } catch (Exception e) {
        }
        return true;
    }

    public void setFromContextTag(String fromContextTag) {
        Logger2.debug(TAG, "setFromContextTag mFromContextTag = " + fromContextTag + " this = " + this);
        this.fromContextTag = fromContextTag;
    }

    /**
     * Reacts only to the font-size key: it reads the new level (default 1), rebuilds all prepared
     * text and then refreshes the list.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener fontSizeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences,
                String key) {
            if (key.equals(getContext().getString(R.string.key_font_size_level))) {
                fontSizeLevel = sharedPreferences.getInt(key, 1);
                prepareAllStatuses();
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Every item whose card param equals param is updated, duplicates included, and the list is
     * refreshed even when nothing matched.
     */
    public void updateClientFollow(String param, int clientFollow) {
        for (Status item : getItems()) {
            if (item.card != null
                    && item.card.param != null
                    && item.card.param.equals(param)) {
                item.card.clientFollow = clientFollow;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Stores the given list reference itself, and the invalidated notification makes the observer
     * prepare the new items.
     */
    @Override
    public void setItems(ArrayList<Status> objectList) {
        items = objectList;
        notifyDataSetInvalidated();
    }

    /**
     * 用于绑定时间轴
     */
    public void bindPublicTimeline(PublicTimelineAdapter2 adapter,
                                   PublicTimeline publicTimeline,
                                   WeakMessageHandler timelineHelper,
                                   boolean showListViewDivider) {
        this.publicTimeline = publicTimeline;
        this.timelineHelper = timelineHelper;
        timelineAdapter = new WeakReference<>(adapter);
        showDivider = showListViewDivider;
    }
}
