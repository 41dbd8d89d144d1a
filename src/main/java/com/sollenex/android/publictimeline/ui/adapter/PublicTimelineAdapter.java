/*
 * Renders the public timeline feed in a list, turning each PublicTimeline item into one of several
 * row layouts chosen by its integer category through getUiType. For typed rows, getView reuses a
 * convert view when its tag holds the matching holder class and otherwise inflates a layout whose
 * helper stores a new holder as the tag; the holder's bind then parses the item's JSON data string
 * and fills the views. Read state for statuses and ads lives in two id lists that are loaded
 * lazily from PrivilegePreferences, grown by clicks and written back only when saveReadedIds is
 * called. A font size level read from default shared preferences is used by every holder, and a
 * listener rebinds the list when it changes. updateUserFollowing and updateStockExist push follow
 * changes for recommend rows back through the fragment and into the most recently built recommend
 * adapters.
 */
package com.sollenex.android.publictimeline.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlResolver;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.TimelineFeedbackActivity;
import com.sollenex.android.community.adapter.HotSpotAdapter;
import com.sollenex.android.community.adapter.HotTagAdapter;
import com.sollenex.android.community.adapter.TimelineRecommendAdapter;
import com.sollenex.android.community.model.HotSpot;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.android.community.model.Interview;
import com.sollenex.android.community.model.LiveNews;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineAd;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.QuoteCards;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.RecommendUser;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.core.PublicTimelineBaseFragment;
import com.sollenex.android.publictimeline.ui.view.TimeLineCardHashTag;
import com.sollenex.android.publictimeline.ui.view.TimeLineStockTag;
import com.sollenex.android.status.ui.model.CubeStockData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PublicTimelineAdapter extends BaseGroupAdapter<PublicTimeline> {
    /**
     * Preference keys under which the read status ids and read ad ids are stored as JSON arrays of
     * numbers; loadReadedIds reads them and saveReadedIds writes them.
     */
    private static final String KEY_READED_STATUS_IDS = "readed_status_ids";
    private static final String KEY_READED_AD_IDS = "readed_ad_ids";
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Null until loadReadedIds runs. markReaded inserts new ids at index 0, so the list is ordered
     * newest first, which lets saveReadedIds keep only the newest entries by taking a prefix.
     */
    private ArrayList<Long> readedStatusIds;
    private ArrayList<Long> readedAdIds;
    /**
     * Chosen once by initImageOptions from the night mode flag and used as the image for an empty
     * URI, a failed load and the loading state alike.
     */
    private int defaultImageRes;
    private PublicTimelineBaseFragment fragment;
    /**
     * These hold color resource ids, not resolved colors; MarketLiveHolder2 resolves them with
     * ResourceUtils.getColor on every bind, using highlightColor for important news and
     * normalColor otherwise.
     */
    private int highlightColor = R.color.org;
    private int normalColor = R.color.blk_level1;
    /**
     * Starts at 1 and is overwritten in the constructor and by prefListener; every holder passes
     * it to FontHelper to pick text sizes, and two holders also use it to compute an image margin.
     */
    private int fontSizeLevel = 1;
    /**
     * Kept in a field rather than a local, because SharedPreferences holds registered listeners
     * only weakly and an unreferenced listener could be garbage collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = null;
    /**
     * The adapter most recently built for each recommend type. Every bind builds a new one, so
     * rows of the same type do not share data.
     */
    private TimelineRecommendAdapter userAdapter;
    /**
     * Counterpart of userAdapter for STOCK recommend rows; updateStockExist updates it directly so
     * the visible stock row changes without waiting for a rebind.
     */
    private TimelineRecommendAdapter stockAdapter;
    /**
     * Formats market live timestamps as 24-hour hour:minute in the device's default time zone.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * The fragment must already have a context, since both the base adapter and the inflater are
     * built from fragment.getContext(). initImageOptions runs here so displayOptions and the night
     * mode colors are ready before the first getView.
     */
    public PublicTimelineAdapter(PublicTimelineBaseFragment fragment) {
        super(fragment.getContext());
        context = fragment.getContext();
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        initImageOptions();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is resolved from a string resource so that the listener below compares against
        // exactly the same key text; a missing value falls back to level 1.
        fontSizeLevel = prefs.getInt(ResourceUtils.getString(R.string.key_font_size_level), 1);
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Only the font size key matters; any other preference change is ignored.
                // notifyDataSetChanged makes the list call getView again, so every visible row
                // rebinds with the new level.
                if (key.equals(getContext().getString(R.string.key_font_size_level))) {
                    fontSizeLevel = prefs.getInt(key, 1);
                    notifyDataSetChanged();
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
    }

    /**
     * Only the constructor calls this, so the theme is sampled once per adapter. In night mode the
     * placeholder image and normalColor switch to night resources, while highlightColor stays the
     * same in both branches.
     */
    private void initImageOptions(){
        if (ThemeManager.getInstance().isNightMode()) {
            defaultImageRes = R.drawable.default_logo_night;
            normalColor = R.color.blk_level1_night;
            highlightColor = R.color.org;
        } else {
            defaultImageRes = R.drawable.default_logo;
        }
        // The same placeholder is set for empty URI, failure and loading so a recycled ImageView
        // never briefly shows the previous row's picture.
        displayOptions = ImageCacheUtil.defaultOptionsBuilder().showImageForEmptyUri(defaultImageRes)
                .showImageOnFail(defaultImageRes).showImageOnLoading(defaultImageRes).build();
    }

    /**
     * Works in two passes: the first pass picks or inflates a view and its holder for the row's UI
     * type, and the second pass calls bind on whichever holder was set. Recommend rows are bound
     * inside the first pass, because their holder is not kept in one of the local holder
     * variables.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PublicTimeline timeline = (PublicTimeline) getItem(position);

        MarketLiveHolder2 marketLiveHolder = null;
        InterviewHolder2 interviewHolder = null;
        TodayTopicHolder todayTopicHolder = null;
        RefreshHolder2 refreshHolder = null;
        HotSpotHolder2 hotSpotHolder = null;
        HotTagHolder2 hotTagHolder = null;
        AdHolder2 adHolder = null;
        View view = null;

        // No view to recycle: inflate the layout for the UI type; each inflate helper stores the
        // new holder as the view's tag, which is what the instanceof checks below rely on later.
        if (convertView == null) {
            if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_TODAY_TOPIC) {
                todayTopicHolder = new TodayTopicHolder();
                view = inflateTodayTopicView(parent, todayTopicHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_INTERVIEW) {
                interviewHolder = new InterviewHolder2();
                view = inflateInterviewView(parent, interviewHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE) {
                marketLiveHolder = new MarketLiveHolder2();
                view = this.inflateMarketLiveView(parent, marketLiveHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_REFRESH) {
                refreshHolder = new RefreshHolder2();
                view = inflateRefreshView(parent, refreshHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_AD) {
                adHolder = new AdHolder2();
                view = inflateAdView(parent, adHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_SPOT) {
                hotSpotHolder = new HotSpotHolder2();
                view = inflateHotSpotView(parent, hotSpotHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_TAG) {
                hotTagHolder = new HotTagHolder2();
                view = inflateHotTagView(parent, hotTagHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_RECOMMEND) {
                // The RecommendHolder2 constructor sets itself as the view's tag, and the row is
                // bound right away because the bind pass below has no recommend branch.
                view = inflater.inflate(R.layout.timeline_recommend_container, parent, false);
                RecommendHolder2 holder = new RecommendHolder2(view);
                bindRecommendView(timeline, holder);
            } else {
                // Categories that getUiType does not recognise get an invisible divider, so
                // unknown items take no visible space in the feed.
                view = inflater.inflate(R.layout.widget_line_divider, parent, false);
                view.setVisibility(View.GONE);
            }
        } else {
            // The tag check decides whether the recycled view really has the layout for this type;
            // if it holds a different holder class a fresh layout is inflated instead of casting
            // the wrong holder.
            if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_TODAY_TOPIC) {
                if (convertView.getTag() instanceof TodayTopicHolder) {
                    todayTopicHolder = (TodayTopicHolder)convertView.getTag();
                    view = convertView;
                } else {
                    todayTopicHolder = new TodayTopicHolder();
                    view = inflateTodayTopicView(parent, todayTopicHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_INTERVIEW) {
                if (convertView.getTag() instanceof InterviewHolder2) {
                    interviewHolder = (InterviewHolder2)convertView.getTag();
                    view = convertView;
                } else {
                    interviewHolder = new InterviewHolder2();
                    view = inflateInterviewView(parent, interviewHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE) {
                if (convertView.getTag() instanceof MarketLiveHolder2) {
                    marketLiveHolder = (MarketLiveHolder2)convertView.getTag();
                    view = convertView;
                } else {
                    marketLiveHolder = new MarketLiveHolder2();
                    view = inflateMarketLiveView(parent, marketLiveHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_REFRESH) {
                if (convertView.getTag() instanceof RefreshHolder2) {
                    refreshHolder = (RefreshHolder2)convertView.getTag();
                    view = convertView;
                } else {
                    refreshHolder = new RefreshHolder2();
                    view = inflateRefreshView(parent, refreshHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_SPOT) {
                if (convertView.getTag() instanceof HotSpotHolder2) {
                    hotSpotHolder = (HotSpotHolder2) convertView.getTag();
                    view = convertView;
                } else {
                    hotSpotHolder = new HotSpotHolder2();
                    view = inflateHotSpotView(parent, hotSpotHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_TAG) {
                if (convertView.getTag() instanceof HotTagHolder2) {
                    hotTagHolder = (HotTagHolder2) convertView.getTag();
                    view = convertView;
                } else {
                    hotTagHolder = new HotTagHolder2();
                    view = inflateHotTagView(parent, hotTagHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_AD) {
                if (convertView.getTag() instanceof AdHolder2) {
                    adHolder = (AdHolder2) convertView.getTag();
                    view = convertView;
                } else {
                    adHolder = new AdHolder2();
                    view = inflateAdView(parent, adHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_RECOMMEND) {
                // The recycled view is returned whether or not its tag is a RecommendHolder2; it
                // is only rebound when it is one.
                view = convertView;
                if (convertView.getTag() instanceof RecommendHolder2) {
                    RecommendHolder2 holder = (RecommendHolder2) convertView.getTag();
                    bindRecommendView(timeline, holder);
                }
            } else {
                // Unknown categories reuse whatever view was recycled, without binding or changing
                // its visibility.
                view = convertView;
            }
        }

        // A holder is non-null here only when the first pass picked one for this type, so the null
        // checks keep bind from running on the unknown or recommend branches.
        if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_TODAY_TOPIC && todayTopicHolder != null) {
            Log.e("TodayTopicHolder", "todayTopicHolder==null" + (todayTopicHolder.cardHashTag==null));
            Log.e("TodayTopicHolder", "todayTopicHolder==null"+(todayTopicHolder.cardHashTag==null));
            Log.e("TodayTopicHolder", "todayTopicHolder==null"+(todayTopicHolder.leftCardHashTag==null));
            Log.e("TodayTopicHolder", "todayTopicHolder==null"+(todayTopicHolder.leftStockTag==null));
            todayTopicHolder.bind(timeline);
        } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_INTERVIEW && interviewHolder != null) {
            interviewHolder.bind(timeline);
        } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE && marketLiveHolder != null) {
            marketLiveHolder.bind(timeline);
        } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_REFRESH && refreshHolder != null) {
            refreshHolder.bind(timeline);
        } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_SPOT && hotSpotHolder != null) {
            hotSpotHolder.bind(timeline);
        } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_AD && adHolder != null) {
            adHolder.bind(timeline);
        } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_TAG && hotTagHolder != null) {
            hotTagHolder.bind(timeline);
        }

        return view;
    }

    /**
     * The view type is the UI_TYPE ordinal (0 to 8), so the list only hands back convert views
     * that were created for the same UI type.
     */
    @Override
    public int getItemViewType(int position) {
        PublicTimeline timeline = (PublicTimeline) getItem(position);
        UI_TYPE uiType = getUiType(timeline.getCategory());
        return uiType.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // The list requires every value from getItemViewType to be below this count; the nine
        // UI_TYPE ordinals, 0 to 8, fall below 10.
        return 10;
    }

    /**
     * Builds the subtitle text as screen name, description and comment count joined by " · ",
     * dropping parts that are empty. A reply count above 10000 is shown in units of 万 with one
     * decimal: 12345 gives 12345 / 10000.0 = 1.2345, formatted as "1.2万评论", while exactly 10000
     * stays "10000评论". With isShowComment the count is always appended, so screen name "A" with no
     * description and zero replies gives "A · 0评论"; without it the count appears only when above
     * zero, giving just "A".
     */
    private String buildSubtitle(PublicTimelineStatus status, PublicTimeline timeline, boolean isShowComment, boolean hasCard) {
        StringBuilder builder = new StringBuilder();  //拼在一起的 用户 - comment | 描述文字
        boolean hasString = false;
        String desc = "";
        // The description comes from the linked stock text, else the column name, and only when
        // the status has no card; with a card the card view carries that information and desc
        // stays empty.
        if (!TextUtils.isEmpty(status.getLinkStockDesc()) && !hasCard) {//抬头的desc
            desc = status.getLinkStockDesc();
        } else if (!TextUtils.isEmpty(timeline.getColumnName()) && !hasCard) { //观点栏目名称
            desc = timeline.getColumnName();
        }
        // Requires a non-null user; the only callers run inside TodayTopicHolder.bind after
        // checking getUser() != null.
        String screenName = status.getUser().getScreenName();
        // When a short_stock card is present, a screen name or description that contains the
        // card's stock name is blanked so the name is not shown twice next to the card.
        if (!getStockSymbol(status).equals("") && screenName.contains(getStockSymbol(status))) { //去除用户昵称含有公司名
            screenName = "";
        }
        if (!getStockSymbol(status).equals("") && desc.contains(getStockSymbol(status))) {//去除标题内含有公司名
            desc = "";
        }
        String commentCount = String.valueOf(status.getReplyCount());
        if(status.getReplyCount()>10000){
            commentCount = String.format(Locale.CHINA,"%.1f万",status.getReplyCount()/10000.0);
        }
        String commentString = String.format(Locale.CHINA,"%s评论",commentCount);
        if (isShowComment) {
            if (!TextUtils.isEmpty(screenName)) {
                hasString = true;
                builder.append(screenName);
            }
            if (!TextUtils.isEmpty(desc)) {
                if (hasString) {
                    builder.append(" · ");
                }
                hasString = true;
                builder.append(desc);
            }
            if (hasString) {
                builder.append(" · ");
            }
            builder.append(commentString);
        } else {
            if (!TextUtils.isEmpty(screenName)) {
                hasString = true;
                builder.append(screenName);
            }
            if (!TextUtils.isEmpty(desc)) {
                if (hasString) {
                    builder.append(" · ");
                }
                hasString = true;
                builder.append(desc);
            }
            if (status.getReplyCount() > 0) {
                if (hasString) {
                    builder.append(" · ");
                }
                builder.append(commentString);
            }
        }
        return builder.toString();
    }

    /**
     * Returns the stock name parsed from a short_stock card through
     * TimeLineStockTag.parseStockQuote, and the empty string when there is no card, the card is of
     * another type or parsing yields null. buildSubtitle calls it up to four times, and each call
     * parses the card again.
     */
    private String getStockSymbol(PublicTimelineStatus status) {
        CubeStockData cubeStockData;
        if (status.card != null) {
            if(status.card.type.equals("short_stock")) {
                cubeStockData = TimeLineStockTag.parseStockQuote(status.card);
                if (cubeStockData != null) {
                    return cubeStockData.name;
                }
            }
        }
        return "";
    }

    /**
     * Looks up every view the topic bind touches once and stores the references in the holder. The
     * layout carries two copies of the stock tag and of the hashtag card, and bind fills both
     * copies.
     */
    private View inflateTodayTopicView(ViewGroup parent, TodayTopicHolder holder) {
        View view = inflater.inflate(R.layout.ugc_timeline_today_hot_item, parent, false);
        holder.container = (LinearLayout) view.findViewById(R.id.today_topic_container);
        holder.text = (TextView)view.findViewById(R.id.topic_text);
        holder.image = (ImageView) view.findViewById(R.id.topic_right_image);
        holder.authorRightContainer = (RelativeLayout) view.findViewById(R.id.topic_author_right_container);
        holder.authorFootContainer = (RelativeLayout) view.findViewById(R.id.topic_author_foot_container);
        holder.footContainer =  (LinearLayout)view.findViewById(R.id.topic_foot_container);
        holder.author = (TextView)view.findViewById(R.id.topic_author);
        holder.shortFooterText = (TextView)view.findViewById(R.id.topic_short_footer_text);
        holder.feedback = (FrameLayout) view.findViewById(R.id.feedback);
        holder.shortFooterFeedback = (FrameLayout) view.findViewById(R.id.topic_short_footer_feedback);
        holder.tag = (TextView)view.findViewById(R.id.topic_tag);
        holder.tagLayout = view.findViewById(R.id.topic_tag_layout);
        holder.stockTag = (TimeLineStockTag) view.findViewById(R.id.topic_short_stock_tag);
        holder.cardHashTag = (TimeLineCardHashTag) view.findViewById(R.id.topic_card_hash_id);

        holder.leftStockTag = (TimeLineStockTag) view.findViewById(R.id.topic_left_short_stock_tag);
        holder.leftCardHashTag = (TimeLineCardHashTag) view.findViewById(R.id.topic_left_card_hash_id);
        view.setTag(holder);
        return view;
    }

    /**
     * The interviewer list container is emptied and refilled on every bind, so only the container,
     * title, description and list need caching.
     */
    private View inflateInterviewView(ViewGroup parent, InterviewHolder2 holder) {
        View view = inflater.inflate(R.layout.cmy_timeline_interview, parent, false);

        holder.container = (LinearLayout) view.findViewById(R.id.interview_container);
        holder.title = (TextView)view.findViewById(R.id.interview_topic_title);
        holder.description = (TextView)view.findViewById(R.id.interview_description);
        holder.interviewerList = (LinearLayout)view.findViewById(R.id.interviewer_list);

        view.setTag(holder);
        return view;
    }

    /**
     * Caches the text, time and clickable container of a market live row.
     */
    private View inflateMarketLiveView(ViewGroup parent, MarketLiveHolder2 holder) {
        View view = inflater.inflate(R.layout.cmy_timeline_market_live_item, parent, false);

        holder.text = (TextView)view.findViewById(R.id.market_live_text);
        holder.time = (TextView)view.findViewById(R.id.market_live_time);
        holder.container = (LinearLayout)view.findViewById(R.id.market_live);

        view.setTag(holder);
        return view;
    }

    /**
     * A refresh row has just one text view, whose wording InterviewHolder2 does not share;
     * RefreshHolder2 picks the text by category.
     */
    private View inflateRefreshView(ViewGroup parent, RefreshHolder2 holder) {
        View view = inflater.inflate(R.layout.cmy_timeline_refresh, parent, false);
        holder.text = (TextView)view.findViewById(R.id.refresh_id);
        view.setTag(holder);
        return view;
    }

    /**
     * The ad layout uses the same view ids as the today topic layout, plus short_topic_tag, so
     * AdHolder2 mirrors most of TodayTopicHolder but has no card tag views.
     */
    private View inflateAdView(ViewGroup parent, AdHolder2 holder) {
        View view = inflater.inflate(R.layout.ugc_timeline_ad_item, parent, false);
        holder.container = (LinearLayout) view.findViewById(R.id.today_topic_container);
        holder.text = (TextView)view.findViewById(R.id.topic_text);
        holder.image = (ImageView) view.findViewById(R.id.topic_right_image);
        holder.authorRightContainer = (RelativeLayout) view.findViewById(R.id.topic_author_right_container);
        holder.authorFootContainer = (RelativeLayout) view.findViewById(R.id.topic_author_foot_container);
        holder.footContainer =  (LinearLayout)view.findViewById(R.id.topic_foot_container);
        holder.author = (TextView)view.findViewById(R.id.topic_author);
        holder.shortFooterText = (TextView)view.findViewById(R.id.topic_short_footer_text);
        holder.shortTag = (TextView)view.findViewById(R.id.short_topic_tag);
        holder.feedback = (FrameLayout) view.findViewById(R.id.feedback);
        holder.shortFooterFeedback = (FrameLayout) view.findViewById(R.id.topic_short_footer_feedback);
        holder.tag = (TextView)view.findViewById(R.id.topic_tag);
        view.setTag(holder);
        return view;
    }

    /**
     * The hot spot and hot tag layouts both name their RecyclerView R.id.hot_spot; the holders
     * differ only in layout manager and adapter.
     */
    private View inflateHotSpotView(ViewGroup parent, HotSpotHolder2 holder) {
        View view = inflater.inflate(R.layout.cmy_timeline_hotspot, parent, false);
        holder.recyclerView = (RecyclerView) view.findViewById(R.id.hot_spot);
        view.setTag(holder);
        return view;
    }

    private View inflateHotTagView(ViewGroup parent, HotTagHolder2 holder) {
        View view = inflater.inflate(R.layout.cmy_timeline_hottag, parent, false);
        holder.recyclerView = (RecyclerView) view.findViewById(R.id.hot_spot);
        view.setTag(holder);
        return view;
    }

    /**
     * Expects timeline data to be a JSON object with "type", "id" and "elements"; Gson's get
     * returns null for a missing key, so a missing key throws on the getAs call. An optional
     * "scroll" key written by the listener below restores the horizontal position.
     */
    private void bindRecommendView(final PublicTimeline timeline, RecommendHolder2 holder) {
        final  JsonObject jsonObject = GsonUtil.getGson().fromJson(timeline.getData(), JsonObject.class);
        String type = jsonObject.get("type").getAsString();
        String listId = jsonObject.get("id").getAsString();
        JsonArray elements = jsonObject.get("elements").getAsJsonArray();
        // A new layout manager on each bind starts the list at position zero; the saved "scroll"
        // value, if present, moves it afterwards.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Recycled rows keep their old listeners, so they are cleared first; otherwise a listener
        // bound to a previous item would keep writing scroll offsets into that item's data.
        holder.recyclerView.clearOnScrollListeners();
        holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastState = 0;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Saves the offset only when scrolling settles into idle from another state. The
                // pixel offset is stored as "scroll" and the whole object is serialized back into
                // the timeline's data, so the next bind of this same item starts where the user
                // left it.
                if (lastState!=newState&&newState==RecyclerView.SCROLL_STATE_IDLE) {
                    int offset = recyclerView.computeHorizontalScrollOffset();
                    jsonObject.addProperty("scroll", offset);
                    timeline.setData(GsonUtil.getGson().toJson(jsonObject));
                }
                lastState=newState;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        if ("USER".equals(type)) {
            // The title falls back to fixed default text when the JSON has no "name".
            String name = jsonObject.has("name") && jsonObject.get("name") != null ? jsonObject.get("name").getAsString() : "推荐用户";
            holder.title.setText(name);
            // The adapter is built with the JSON "id", but setListId then sets the timeline
            // id on every bind.
            userAdapter = new TimelineRecommendAdapter(fragment, 1001, elements, listId);
            userAdapter.setListId(timeline.getTimelineId());
            holder.recyclerView.setAdapter(userAdapter);
        } else if ("STOCK".equals(type)) {
           String name = jsonObject.has("name") && jsonObject.get("name") != null ? jsonObject.get("name").getAsString() : "推荐股票";
            holder.title.setText(name);
            // 1002 is the code passed for stock rows, as 1001 is for user rows above; both
            // adapters get the elements array unchanged.
            stockAdapter = new TimelineRecommendAdapter(fragment, 1002, elements, listId);
            stockAdapter.setListId(timeline.getTimelineId());
            holder.recyclerView.setAdapter(stockAdapter);
        }
        // Restores the saved offset, assuming every card is 144dp wide. With 144dp at 3 pixels per
        // dp, itemWidth is 432; a saved offset of 1000 gives itemPosition 1000/432 + 1 = 3 and a
        // start offset of 3*432 - 1000 = 296, which is exactly where card 3 sat (1296 - 1000) when
        // the scroll was saved.
        if(jsonObject.has("scroll")){
            int offset = jsonObject.get("scroll").getAsInt();
            int itemWidth = (int) DensityUtil.dpToPx(144f);
            int itemPosition = offset/itemWidth+1;
            ((LinearLayoutManager)holder.recyclerView.getLayoutManager()).scrollToPositionWithOffset(itemPosition,itemPosition*itemWidth-offset);
        }
    }

    /**
     * The ordinal of each constant is the list view type, so a new constant must keep the largest
     * ordinal below getViewTypeCount.
     */
    public enum UI_TYPE {
        UI_TYPE_TODAY_TOPIC, UI_TYPE_INTERVIEW, UI_TYPE_STOCK_MARKET_LIVE, UI_TYPE_HOT_SPOT, UI_TYPE_HOT_TAG, UI_TYPE_REFRESH, UI_TYPE_RECOMMEND, UI_TYPE_AD, UI_TYPE_UNKNOWN
    }

    /**
     * Maps a timeline category to a row layout: 0 to 4 and 12 are topic rows, 5 interview, 6
     * market live, 9 recommend, 14 ad, 9996 hot tag, 9999 hot spot, and 9997 or 9998 refresh. Any
     * other value, such as 7 or 13, yields UI_TYPE_UNKNOWN, which getView renders as a hidden
     * divider.
     */
    public UI_TYPE getUiType(int category) {
        switch (category) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 12:
                return UI_TYPE.UI_TYPE_TODAY_TOPIC;
            case 6:
                return UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE;
            case 5:
                return UI_TYPE.UI_TYPE_INTERVIEW;
            case 9999:
                return UI_TYPE.UI_TYPE_HOT_SPOT;
            case 9996:
                return UI_TYPE.UI_TYPE_HOT_TAG;
            case 9997:
            case 9998:
                return UI_TYPE.UI_TYPE_REFRESH;
            case 9:
                return UI_TYPE.UI_TYPE_RECOMMEND;
            case 14:
                return UI_TYPE.UI_TYPE_AD;
        }
        return UI_TYPE.UI_TYPE_UNKNOWN;
    }

    /**
     * True only for UI_TYPE_TODAY_TOPIC.
     */
    public boolean isTodayTopicType(UI_TYPE uiType) {
        return uiType == UI_TYPE.UI_TYPE_TODAY_TOPIC? true: false;
    }

    /**
     * Each list is read from preferences at most once per adapter, the first time either one is
     * needed; a missing key falls back to "[]", which gives an empty list.
     */
    private void loadReadedIds() {
        if (readedStatusIds == null) {
            String json = PrivilegePreferences.getString(context, KEY_READED_STATUS_IDS, "[]");
            readedStatusIds = GsonUtil.getGson().fromJson(json, new TypeToken<ArrayList<Long>>(){}.getType());
        }

        if(readedAdIds == null) {
            String json = PrivilegePreferences.getString(context, KEY_READED_AD_IDS, "[]");
            readedAdIds = GsonUtil.getGson().fromJson(json, new TypeToken<ArrayList<Long>>(){}.getType());
        }
    }

    /**
     * The long id is boxed to a Long, and contains compares with equals, so matching is by value.
     * The search is linear over the in-memory list, which can grow past the 1000 entries that are
     * saved.
     */
    private boolean isReaded(long id, boolean isAd) {
        loadReadedIds();
        if (isAd) {
            return readedAdIds.contains(id);
        }
        return readedStatusIds.contains(id);
    }

    /**
     * New ids go to the front, and an id that is already present is not moved, so the order
     * reflects the first read. Only memory changes here: the text color updates on the next bind,
     * and persistence waits for saveReadedIds.
     */
    private void markReaded(long id, boolean isAd) {
        loadReadedIds();
        if (isAd) {
            if (!readedAdIds.contains(id)) {
                readedAdIds.add(0, id);
            }
        } else {
            if (!readedStatusIds.contains(id)) {
                readedStatusIds.add(0, id);
            }
        }
    }

    /**
     * Persists at most the 1000 newest ids of each list. With 1200 read statuses, subList(0, 1000)
     * keeps the 1000 at the front, which markReaded filled newest first, and the 200 oldest are
     * dropped. Nothing is written until loadReadedIds has run at least once, because
     * readedStatusIds stays null until then.
     */
    public void saveReadedIds() {
        if (context != null && readedStatusIds != null) {

            int minCount = 1000;
            int len = (readedStatusIds.size() > minCount) ? minCount : readedStatusIds.size();
            PrivilegePreferences.putString(context, KEY_READED_STATUS_IDS, GsonUtil.getGson().toJson(readedStatusIds.subList(0, len)));

            len = (readedAdIds.size() > minCount) ? minCount : readedAdIds.size();
            PrivilegePreferences.putString(context, KEY_READED_AD_IDS, GsonUtil.getGson().toJson(readedAdIds.subList(0, len)));
        }
    }

    /**
     * An empty symbol is ignored. For each category 9 STOCK row, only the first element with a
     * matching symbol is updated. fragment.updateListData then receives the re-serialized element
     * list for that timeline id. The stockAdapter built last is updated directly so its row
     * changes without a rebind.
     */
    public void updateStockExist(String symbol, boolean hasExist) {
        // With an empty symbol the method returns early, so neither the stored rows nor
        // stockAdapter change.
        if (TextUtils.isEmpty(symbol)) {
            return;
        }

        List<PublicTimeline> timelines = getItems();
        for (PublicTimeline timeline : timelines) {
            if (timeline.getCategory() == 9) {
                // Every category 9 row's data is parsed again here; USER rows are parsed and then
                // skipped.
                JsonObject jsonObject = GsonUtil.getGson().fromJson(timeline.getData(), JsonObject.class);
                String type = jsonObject.get("type").getAsString();
                if ("STOCK".equals(type)) {
                    JsonArray elements = jsonObject.get("elements").getAsJsonArray();
                    ArrayList<RecommendStock> stocks = GsonUtil.getGson().fromJson(elements, new TypeToken<List<RecommendStock>>(){}.getType());
                    for (RecommendStock stock: stocks) {
                        if (symbol.equals(stock.getSymbol())) {
                            stock.setHasExist(hasExist);
                            break;
                        }
                    }
                    // The element list is serialized and handed to the fragment even when no stock
                    // matched the symbol.
                    String data = GsonUtil.getGson().toJson(stocks,  new TypeToken<List<RecommendStock>>(){}.getType());
                    fragment.updateListData(timeline.getTimelineId(), data);
                }
            }
        }
        if (stockAdapter != null) {
            stockAdapter.updateStockFollow(symbol, hasExist);
        }
    }

    /**
     * Mirror of updateStockExist for USER recommend rows: in each one, the first user whose id
     * equals userId gets the new following flag, the element list goes to fragment.updateListData
     * whether or not a user matched, and the last built userAdapter is updated directly. There is
     * no early return, so every category 9 row is parsed on each call.
     */
    public void updateUserFollowing(long userId, boolean following) {
        List<PublicTimeline> timelines = getItems();
        for (PublicTimeline timeline : timelines) {
            if (timeline.getCategory() == 9) {
                JsonObject jsonObject = GsonUtil.getGson().fromJson(timeline.getData(), JsonObject.class);
                String type = jsonObject.get("type").getAsString();
                if ("USER".equals(type)) {
                    JsonArray elements = jsonObject.get("elements").getAsJsonArray();
                    ArrayList<RecommendUser> users = GsonUtil.getGson().fromJson(elements, new TypeToken<List<RecommendUser>>(){}.getType());
                    for (RecommendUser user: users) {
                        if (userId == user.getUserId()) {
                            user.setFollowing(following);
                            break;
                        }
                    }
                    String data = GsonUtil.getGson().toJson(users, new TypeToken<List<RecommendUser>>(){}.getType());
                    fragment.updateListData(timeline.getTimelineId(), data);
                    Logger2.debug("jordan", timeline.getTimelineId()+"   "+data);
                }
            }
        }
        if (userAdapter != null) {
            userAdapter.updateUserFollow(userId, following);
        }
    }

    /**
     * Holds the views of a topic row. The click and touch listeners created in bind capture both
     * the holder and that bind's status, so each rebind replaces them.
     */
    private class TodayTopicHolder {
        LinearLayout container;
        TextView text;
        ImageView image;
        RelativeLayout authorRightContainer;
        RelativeLayout authorFootContainer;
        LinearLayout footContainer;
        TextView author;
        TextView shortFooterText;
        FrameLayout feedback;
        FrameLayout shortFooterFeedback;
        TimeLineStockTag stockTag;
        TimeLineCardHashTag cardHashTag;
        TimeLineStockTag leftStockTag;
        TimeLineCardHashTag leftCardHashTag;
        View tagLayout;
        TextView tag;
        /**
         * Written by the feedback touch listeners just before a click fires; element 1 (the window
         * y of the pressed button) is passed to the feedback screen as extra_offset.
         */
        int[] location = new int[2];

        /**
         * Parses the timeline data into a status. When parsing yields null the method returns at
         * once, and a recycled view keeps whatever the previous bind put into it.
         */
        private void bind(final PublicTimeline timeline) {
            final PublicTimelineStatus status = GsonUtil.getGson().fromJson(timeline.getData(), PublicTimelineStatus.class);
            if(status==null){
                return;
            }
            boolean hasCard = false;
            // One or two pictures show the first one in the side image. Three or more with a title
            // fill the foot strip instead, loading picture i into foot child i, so the status
            // needs at least as many pictures as the strip has image views. Three or more without
            // a title fall back to the side image.
            int pictureNum = (status.getPic()==null)?0:status.getPic().length;
            if (pictureNum == 1 || pictureNum == 2) {
                image.setVisibility(View.VISIBLE);
                footContainer.setVisibility(View.GONE);
                imageLoader.displayImage(status.getPic()[0], image, displayOptions);
            } else if (pictureNum >= 3) {
                if (!TextUtils.isEmpty(status.getTopicTitle())) {
                    image.setVisibility(View.GONE);
                    footContainer.setVisibility(View.VISIBLE);
                    for (int i = 0; i < footContainer.getChildCount(); i++) {
                        ImageView iv = (ImageView) footContainer.getChildAt(i);
                        imageLoader.displayImage(status.getPic()[i], iv, displayOptions);
                    }
                } else {
                    image.setVisibility(View.VISIBLE);
                    footContainer.setVisibility(View.GONE);
                    imageLoader.displayImage(status.getPic()[0], image, displayOptions);
                }
            } else {
                image.setVisibility(View.GONE);
                footContainer.setVisibility(View.GONE);
            }

            //当标题为空的时候,主标题显示desc
            if (TextUtils.isEmpty(status.getTopicTitle())) {
                // Without a title the description is parsed as HTML in normal weight; with a title
                // the title is shown in bold. The title is decoded with Html.fromHtml, while the
                // description goes through SNBHtmlUtil with a size.
                text.setText(SNBHtmlUtil.parseWithSize(status.getTopicDesc(), context, true, FontHelper.getHeroSize(fontSizeLevel)));
                text.setTypeface(null, Typeface.NORMAL);
            } else {
                text.setText(Html.fromHtml(status.getTopicTitle()));
                text.setTypeface(null, Typeface.BOLD);
            }

            // The catch only covers posting the runnable; an exception thrown later inside run()
            // is not caught here.
            try {
                // Posted so that it runs after layout, when getWidth and getLineCount reflect the
                // new text and the text size set below. It also reads the image visibility that
                // was set above in this bind.
                text.post(new Runnable() {
                    @Override
                    public void run() {
                        int textWidth = text.getWidth();
                        int maxLine;
                        // With a side image and a title under three lines, the author sits beside
                        // the image, and the image's bottom margin grows with the font level:
                        // level 2 gives 8dp + 2*4dp = 16dp. Otherwise the author moves to the foot
                        // and the margin drops to 2dp.
                        if (image.getVisibility() == View.VISIBLE && text.getLineCount() < 3) {
                            authorFootContainer.setVisibility(View.GONE);
                            authorRightContainer.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                            imageLayoutParams.bottomMargin = (int) (DensityUtil.dpToPx(8f) + (float) (fontSizeLevel * DensityUtil.dpToPx(4f)));
                            image.setLayoutParams(imageLayoutParams);
                            maxLine = 1;
                        } else {
                            authorFootContainer.setVisibility(View.VISIBLE);
                            authorRightContainer.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                            imageLayoutParams.bottomMargin = (int) DensityUtil.dpToPx(2f);
                            image.setLayoutParams(imageLayoutParams);
                            maxLine = 3;
                        }
                        // 作者信息在底部时，标题截断为三行
                        if (maxLine == 3) {
                            // The title is cut to about three lines of width, minus room equal to
                            // FontHelper.getWideTitleSize for the level. With a 900 pixel wide
                            // view the base budget is 3 * 900 = 2700 pixels before that amount is
                            // subtracted.
                            int width = FontHelper.getWideTitleSize(fontSizeLevel);
                            CharSequence sequence = TextUtils.ellipsize(text.getText(), text.getPaint(), maxLine * textWidth - width, TextUtils.TruncateAt.END);
                            text.setText(sequence);
                        }
                    }
                });
            } catch (Exception e) {
                Logger2.debug("PublicTimelineAdapter", e.getMessage());
            }
            // The size is set before the posted runnable runs, so the line count and ellipsizing
            // in it use this size.
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getFootnoteSize(fontSizeLevel));
            // Statuses already opened are drawn in the dimmer level 4 text color, others in the
            // level 1 color; markReaded in the click handler changes which branch a later bind
            // takes.
            if (isReaded(status.getStatusId(), false)) {
                int color = ResourceUtils.getThemeColor(R.attr.attr_text_level4_color, context.getTheme());
                text.setTextColor(color);
            } else {
                int color = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, context.getTheme());
                text.setTextColor(color);
            }

            // One listener serves both feedback buttons. Promotions, and statuses without feedback
            // options, are simply removed from the list; the others open the feedback screen with
            // the status details.
            View.OnClickListener onFeedbackClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackEvent trackEvent = new TrackEvent(1100, 47);
                    trackEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
                    EventTracker.track(trackEvent);
                    // Removal only happens while the row is still in the list, so a second tap on
                    // a stale view does not call notifyDataSetChanged again.
                    if (getItems().contains(timeline) && (status.isPromotion() || status.getFeedback() == null)) {
                        getItems().remove(timeline);
                        notifyDataSetChanged();
                        return;
                    }
                    Intent intent = new Intent(context, TimelineFeedbackActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putFloat("extra_offset", location[1]);
                    bundle.putLong("extra_timeline_id", timeline.getTimelineId());
                    bundle.putInt("extra_strategy_id", status.getStrategyId());
                    bundle.putLong("extra_status_id", status.getStatusId());
                    bundle.putString("extra_symbol", status.getLinkStockSymbol());
                    bundle.putParcelableArrayList("extra_feedback", status.getFeedback());
                    // extra_is_center is set only for the short footer button, so the feedback
                    // screen can tell which of the two buttons opened it.
                    if (v.getId() == R.id.topic_short_footer_feedback) {
                        bundle.putBoolean("extra_is_center", true);
                    }
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    // Passing 0, 0 turns off the activity transition animation for the feedback
                    // screen.
                    fragment.getActivity().overridePendingTransition(0, 0);
                }
            };
            feedback.setOnClickListener(onFeedbackClick);
            shortFooterFeedback.setOnClickListener(onFeedbackClick);
            // INVISIBLE rather than GONE keeps the buttons' space, so the row layout does not
            // shift between items with and without feedback.
            if (status.getFeedback() != null || status.isPromotion()) {
                feedback.setVisibility(View.VISIBLE);
                shortFooterFeedback.setVisibility(View.VISIBLE);
            } else {
                feedback.setVisibility(View.INVISIBLE);
                shortFooterFeedback.setVisibility(View.INVISIBLE);
            }
            // Returning false lets the touch continue to the click handler; the touch listener
            // only records where the button sits in the window before the click reads location.
            feedback.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    feedback.getLocationInWindow(location);
                    return false;
                }
            });
            shortFooterFeedback.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    shortFooterFeedback.getLocationInWindow(location);
                    return false;
                }
            });

            // The tag area is hidden entirely when the status has no tag text.
            if (TextUtils.isEmpty(status.getTag())) {
                tagLayout.setVisibility(View.GONE);
            } else {
                tagLayout.setVisibility(View.VISIBLE);
                tag.setText(status.getTag());
            }
            // A promotion opens its target URL; any other status opens a web page built from the
            // first quote card if one exists, or else the status detail screen with request code
            // 1. Only non-promotion clicks mark the status as read and report a position. Any
            // exception in the handler is caught and its stack trace printed.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (status.isPromotion()) {
                            UrlOpener.open(status.getTarget(), context);

                            TrackEvent trackEvent = new TrackEvent(1100, 42);
                            trackEvent.addProperty("dan_id", String.valueOf(timeline.getDanId()));
                            trackEvent.addProperty("url", String.valueOf(status.getTarget()));

                            EventTracker.track(trackEvent);
                        } else {
                            // getQuoteCards() is read once into a local and checked for null
                            // before its size is used.
                            List<QuoteCards> quoteCardsList = status.getQuoteCards();
                            if (quoteCardsList != null && status.getQuoteCards().size() > 0) {
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("extra_status_id", status.getStatusId());
                                intent.putExtra("extra_url_path", ImageUrlUtil.buildUrl(status.getQuoteCards().get(0).getTargetUrl(), status.getStatusId()));
                                getContext().startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, StatusDetailActivity.class);
                                intent.putExtra("status_id", status.getStatusId());
                                intent.putExtra("extra_source", "ptl");
                                fragment.startActivityForResult(intent, 1);
                            }

                            // The id is marked read after the activity is started, so the dimmer
                            // color appears the next time this row binds.
                            markReaded(status.getStatusId(), false);
                            TrackEvent trackEvent = new TrackEvent(1100, 43);
                            trackEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
                            trackEvent.addProperty("category_id", String.valueOf(timeline.getCategory()));
                            trackEvent.addProperty("recommend_strategy_id", String.valueOf(status.getStrategyId()));

                            //观点常规统计点击的位置
                            if (getItems().contains(timeline)) {
                                // Computes a 1-based position for tracking that leaves out 9997
                                // refresh rows. For items [A, refresh, B, C], clicking C gives idx
                                // 1 to 2 at A, stays 2 at the refresh row (decremented, then
                                // incremented), becomes 3 at B and stops at C, so position is 3.
                                int idx = 1;
                                for (PublicTimeline item : getItems()) {
                                    if (item.getTimelineId() == timeline.getTimelineId()) {
                                        break;
                                    }
                                    if (item.getCategory() == 9997) {
                                        --idx;
                                    }
                                    ++idx;
                                }
                                trackEvent.addProperty("position", String.valueOf(idx));
                            }
                            if (!TextUtils.isEmpty(status.getLinkStockDesc())) {
                                trackEvent.addProperty("link_stock_desc", status.getLinkStockDesc());
                            }
                            EventTracker.track(trackEvent);
                        }
                    } catch (Exception s) {
                        s.printStackTrace();
                    }
                }
            });
            Log.e("TodayTopicHolder", "status.card==null?"+(status.card==null));
            // All four card views are hidden first, so a recycled row never keeps a card from the
            // previous status. Only "hashtag" and "short_stock" show a card; any other type leaves
            // hasCard false.
            cardHashTag.setVisibility(View.GONE);
            stockTag.setVisibility(View.GONE);
            leftCardHashTag.setVisibility(View.GONE);
            leftStockTag.setVisibility(View.GONE);

            // hasCard is set here, before the subtitles are built below, so rows with a card leave
            // the description out of their subtitle.
            if (status.card != null) {
                switch (status.card.type) {
                    case "hashtag":
                        hasCard = true;
                        cardHashTag.setVisibility(View.VISIBLE);
                        leftCardHashTag.setVisibility(View.VISIBLE);

                        cardHashTag.bindCard(status.card, status.getStatusId());
                        leftCardHashTag.bindCard(status.card, status.getStatusId());
                        break;
                    case "short_stock":
                        hasCard = true;
                        stockTag.setVisibility(View.VISIBLE);
                        leftStockTag.setVisibility(View.VISIBLE);

                        stockTag.bindCard(StockColorScheme.getInstance(), status.card, -1L);
                        leftStockTag.bindCard(StockColorScheme.getInstance(), status.card, -1L);
                        break;
                }
            }
            // The author line uses the variant that shows the count only when there are replies;
            // the short footer always shows it.
            if (status.getUser() != null) {
                author.setVisibility(View.VISIBLE);
                shortFooterText.setVisibility(View.VISIBLE);
                author.setText(buildSubtitle(status, timeline, false, hasCard));
                shortFooterText.setText(buildSubtitle(status, timeline, true, hasCard));
            } else {
                author.setVisibility(View.GONE);
                shortFooterText.setVisibility(View.GONE);
            }

            // Fires on every bind, so a promotion row scrolled out and back into view is reported
            // again.
            if(status.isPromotion()) {
                TrackEvent trackEvent = new TrackEvent(1100, 41);
                trackEvent.addProperty("dan_id", String.valueOf(timeline.getDanId()));
                trackEvent.addProperty("url", String.valueOf(status.getTarget()));

                EventTracker.track(trackEvent);
            }
        }
    }

    /**
     * The result is only logged. It does nothing if no HTTP client is available. It is called from
     * the ad row's feedback click.
     */
    private void dislikeAd(long adId) {
        // The HTTP client may be absent; the request is sent only when ApiSession provides one.
        ApiSession.getInstance();
        ApiService httpClient = ApiSession.getHttpClient();
        if(httpClient == null) {
            return;
        }
        // The callback only logs, so a failed dislike leaves no trace for the user; the row has
        // already been removed locally by the caller.
        httpClient.dislikeAd(adId, new HostBoundRequest<Boolean>(fragment) {
            @Override
            public void onFailure(SNBFClientException exception) {
                Logger2.debug("PublicTimelineAdapter", exception.getMessage());
            }

            @Override
            public void onSuccess(Boolean result) {
                Logger2.debug("PublicTimelineAdapter", "success");
            }
        });
    }
    /**
     * Holds the views of an ad row, whose layout mirrors a topic row with an extra short tag and
     * no card views.
     */
    private class AdHolder2 {
        LinearLayout container;
        TextView text;
        ImageView image;
        RelativeLayout authorRightContainer;
        RelativeLayout authorFootContainer;
        LinearLayout footContainer;
        TextView author;
        TextView shortFooterText;
        FrameLayout feedback;
        FrameLayout shortFooterFeedback;
        TextView tag;
        TextView shortTag;

        /**
         * Unlike the topic bind there is no null check: the ad parsed from the data is used
         * directly, and getImages() must not be null.
         */
        private void bind(final PublicTimeline timeline) {
            final PublicTimelineAd ad = GsonUtil.getGson().fromJson(timeline.getData(), PublicTimelineAd.class);
            if (TextUtils.isEmpty(ad.getTitle())) {
                text.setText(SNBHtmlUtil.parseWithSize(ad.getDescription(), context, true, FontHelper.getHeroSize(fontSizeLevel)));
                text.setTypeface(null, Typeface.NORMAL);
            } else {
                text.setText(Html.fromHtml(ad.getTitle()));
                text.setTypeface(null, Typeface.BOLD);
            }
            try {
                // Same author placement rule as the topic row, but without ellipsizing. The image
                // visibility it checks is set further down in this bind, and the runnable runs
                // after this bind returns, so it sees the new value.
                text.post(new Runnable() {
                    @Override
                    public void run() {
                        if (image.getVisibility() == View.VISIBLE && text.getLineCount() < 3) {
                            authorFootContainer.setVisibility(View.GONE);
                            authorRightContainer.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                            imageLayoutParams.bottomMargin = (int) (DensityUtil.dpToPx(8f) + (float)(fontSizeLevel*DensityUtil.dpToPx(4f)));
                            image.setLayoutParams(imageLayoutParams);
                        } else {
                            authorFootContainer.setVisibility(View.VISIBLE);
                            authorRightContainer.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                            imageLayoutParams.bottomMargin = (int)DensityUtil.dpToPx(2f);
                            image.setLayoutParams(imageLayoutParams);
                        }
                    }
                });
            } catch (Exception e) {
                Logger2.debug("PublicTimelineAdapter", e.getMessage());
            }
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getFootnoteSize(fontSizeLevel));
            if (isReaded(ad.getAdId(), true)) {
                int color = ResourceUtils.getThemeColor(R.attr.attr_text_level4_color, context.getTheme());
                text.setTextColor(color);
            } else {
                int color = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, context.getTheme());
                text.setTextColor(color);
            }
            // Same picture rule as the topic row: one or two images use the side view, three or
            // more with a title fill the foot strip, and three or more without a title use the
            // side view.
            int imageCount = ad.getImages().length;
            if (imageCount == 1 || imageCount == 2) {
                image.setVisibility(View.VISIBLE);
                footContainer.setVisibility(View.GONE);
                imageLoader.displayImage(ad.getImages()[0], image, displayOptions);
            } else if (imageCount >= 3) {
                if (!TextUtils.isEmpty(ad.getTitle())) {
                    image.setVisibility(View.GONE);
                    footContainer.setVisibility(View.VISIBLE);
                    for (int i = 0; i < footContainer.getChildCount(); i++) {
                        ImageView iv = (ImageView) footContainer.getChildAt(i);
                        imageLoader.displayImage(ad.getImages()[i], iv, displayOptions);
                    }
                } else {
                    image.setVisibility(View.VISIBLE);
                    footContainer.setVisibility(View.GONE);
                    imageLoader.displayImage(ad.getImages()[0], image, displayOptions);
                }
            } else {
                image.setVisibility(View.GONE);
                footContainer.setVisibility(View.GONE);
            }

            // Resolves two theme attributes to color resource ids: index 0 for highlighted ads and
            // index 1, the level 4 text color, for the rest. The TypedArray is recycled once the
            // colors are set.
            int[] attributes = new int[] {
                    R.attr.attr_text_highlight_color,
                    R.attr.attr_text_level4_color,
            };
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attributes);
            if (ad.isHighlight()) {
                tag.setTextColor(ResourceUtils.getColor(styledAttributes.getResourceId(0, 0)));
                shortTag.setTextColor(ResourceUtils.getColor(styledAttributes.getResourceId(0, 0)));
            } else {
                tag.setTextColor(ResourceUtils.getColor(styledAttributes.getResourceId(1, 1)));
                shortTag.setTextColor(ResourceUtils.getColor(styledAttributes.getResourceId(1, 1)));
            }
            styledAttributes.recycle();
            tag.setVisibility(View.VISIBLE);
            shortTag.setVisibility(View.VISIBLE);
            tag.setText(ad.getTag());
            shortTag.setText(ad.getTag());

            author.setVisibility(View.VISIBLE);
            shortFooterText.setVisibility(View.VISIBLE);
            author.setText(ad.getAdvertiser());
            shortFooterText.setText(ad.getAdvertiser());

            // The ad is marked read before the target URL opens; the click is tracked by ad id.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markReaded(ad.getAdId(), true);
                    UrlOpener.open(ad.getTargetUrl(), context);
                    TrackEvent trackEvent = new TrackEvent(1100, 22);
                    trackEvent.addProperty("promotion_id", String.valueOf(ad.getAdId()));
                    EventTracker.track(trackEvent);
                }
            });

            // Always sends the dislike, then removes the row only if the timeline item is still
            // present in the list.
            View.OnClickListener onFeedbackClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ad feedback removes the row locally and sends a dislike request.
                    dislikeAd(ad.getAdId());
                    if (getItems().contains(timeline)) {
                        getItems().remove(timeline);
                        notifyDataSetChanged();
                    }
                    TrackEvent trackEvent = new TrackEvent(1100, 47);
                    trackEvent.addProperty("promotion_id", String.valueOf(ad.getAdId()));
                    EventTracker.track(trackEvent);
                }
            };
            // Ad rows always show both feedback buttons, unlike topic rows where they depend on
            // the feedback options.
            feedback.setVisibility(View.VISIBLE);
            shortFooterFeedback.setVisibility(View.VISIBLE);
            feedback.setOnClickListener(onFeedbackClick);
            shortFooterFeedback.setOnClickListener(onFeedbackClick);

            // Fires on every bind, so an ad row scrolled out and back into view is reported again.
            TrackEvent trackEvent = new TrackEvent(1100, 21);
            trackEvent.addProperty("promotion_id", String.valueOf(ad.getAdId()));
            EventTracker.track(trackEvent);
        }
    }

    /**
     * Shows hot tags in a four-column grid. A new layout manager and adapter are created on each
     * bind, so a recycled row never shows the previous item's tags.
     */
    private class HotTagHolder2 {
        RecyclerView recyclerView;
        private void bind(PublicTimeline timeline) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            ArrayList<HotTag> hotTags = GsonUtil.getGson().fromJson(timeline.getData()
                    , new TypeToken<ArrayList<HotTag>>(){}.getType());
            HotTagAdapter adapter = new HotTagAdapter(fragment, hotTags);
            recyclerView.setAdapter(adapter);
        }
    }
    /**
     * Shows hot spots in a horizontal list. The layout manager and adapter are new on each bind,
     * so the horizontal position resets whenever the row rebinds.
     */
    private class HotSpotHolder2 {
        RecyclerView recyclerView;
        private void bind(PublicTimeline timeline) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            HotSpotAdapter adapter = new HotSpotAdapter(getContext(), null);
            ArrayList<HotSpot> hotSpots = GsonUtil.getGson().fromJson(timeline.getData()
                    , new TypeToken<ArrayList<HotSpot>>(){}.getType());
            adapter.setHotSpots(hotSpots);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The refresh row text depends on the category: 9997 gets a "last seen here, tap to refresh"
     * prompt, and any other category, in practice 9998, gets "no more content, tap to refresh".
     */
    private class RefreshHolder2 {
        TextView text;
        private void bind(PublicTimeline timeline) {
            if (timeline.getCategory() == 9997) {
                text.setText("上次看到这里 点击刷新");
            } else {
                text.setText("没有更多内容 点击刷新");
            }
        }
    }

    /**
     * Holds a market live row: news text, time and a clickable container.
     */
    private class MarketLiveHolder2 {
        LinearLayout container;
        TextView text;
        TextView time;

        private void bind(PublicTimeline timeline) {
            final LiveNews news = GsonUtil.getGson().fromJson(timeline.getData(), LiveNews.class);
            text.setText(SNBHtmlUtil.parse(news.getText(), context, true, FontHelper.getWideTitleSize(fontSizeLevel)));
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getInlineSize(fontSizeLevel));
            time.setText(timeFormat.format(news.getCreatedAt()));
            // Important news draws both the text and the time in the highlight color, and other
            // news in the normal color chosen by initImageOptions.
            if (news.isImportant()) {
                text.setTextColor(ResourceUtils.getColor(highlightColor));
                time.setTextColor(ResourceUtils.getColor(highlightColor));
            } else {
                text.setTextColor(ResourceUtils.getColor(normalColor));
                time.setTextColor(ResourceUtils.getColor(normalColor));
            }
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(news.getTarget())) {
                        String target = news.getTarget();
                        String queryFlag = "?";
                        // A source parameter is appended only when the target has no "?" already;
                        // "a/b" becomes "a/b?source=ptl_live", while a target that already has a
                        // query is opened unchanged. The click is tracked even when there is no
                        // target.
                        if (!target.contains(queryFlag)) {
                            target = String.format(Locale.CHINA,"%s?source=%s", target,"ptl_live");
                        }
                        final Context context = getContext();
                        UrlOpener.open(target, context);
                    }

                    TrackEvent trackEvent = new TrackEvent(1100, 10);
                    trackEvent.addProperty("status_id", String.valueOf(news.getId()));
                    EventTracker.track(trackEvent);
                }
            });
        }
    }

    /**
     * Holds an interview row: title, description and a list of up to two interviewer names.
     */
    private class InterviewHolder2 {
        LinearLayout container;
        TextView title;
        TextView description;
        LinearLayout interviewerList;

        private void bind(PublicTimeline timeline) {
            final Interview interview = GsonUtil.getGson().fromJson(timeline.getData(), Interview.class);
            title.setText(interview.getTitle());
            // Without a unit argument setTextSize uses scaled pixels, while the description below
            // uses dip explicitly.
            title.setTextSize(FontHelper.getFootnoteSize(fontSizeLevel));
            description.setText(SNBHtmlUtil.parseWithSize(interview.getDescription(), context, true, FontHelper.getSmallBodySize(fontSizeLevel)));
            description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getTinySize(fontSizeLevel));
            // Cleared first so that a recycled row does not pile up interviewer views from earlier
            // binds.
            interviewerList.removeAllViews();

            if (interview.getUsers() != null) {
                // Takes at most the first two users; a null entry still uses one of the two slots.
                // Users [null, u1, u2] give count 2, so only u1 is shown.
                int count = interview.getUsers().size() <= 2 ? interview.getUsers().size() : 2;
                for (int i = 0; i < count; i++) {
                    if (interview.getUsers().get(i) != null) {
                        View view = inflater.inflate(R.layout.cmy_public_timeline_author_item, interviewerList, false);
                        User user = (User) interview.getUsers().get(i);
                        if (user.getScreenName() != null) {
                            ((TextView) view.findViewById(R.id.interview_author)).setText(user.getScreenName());
                        }
                        interviewerList.addView(view);
                    }
                }
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlOpener.open(UrlResolver.resolve(interview.getUrl()),context);

                    TrackEvent trackEvent = new TrackEvent(1100, 31);
                    trackEvent.addProperty("status_id", String.valueOf(interview.getInterviewId()));
                    EventTracker.track(trackEvent);
                }
            });
        }
    }
    /**
     * Built only when a recommend row is inflated. Its constructor stores itself as the view's
     * tag, which is what getView's instanceof check finds when the view is recycled.
     */
    public class RecommendHolder2 {
        TextView title;
        RecyclerView recyclerView;
        public RecommendHolder2(View view) {
            title = (TextView) view.findViewById(R.id.recommend_title);
            recyclerView = (RecyclerView) view.findViewById(R.id.recommend_container);
            view.setTag(this);
        }
    }
}
