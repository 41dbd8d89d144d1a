/*
 * Turns a list of PublicTimeline items into list rows and keeps their JSON data in step with
 * follow and read state. getView parses each item's data JSON. TODAY_TOPIC items with a nonzero
 * "mode" are drawn by a one-item StatusListAdapter, and every other item gets a TimelineHolder
 * chosen by its category type, reusing the recycled view when its view type matches. The font size
 * level is read from the default shared preferences, and a listener redraws the list when it
 * changes. Read status and ad ids are loaded lazily from PrivilegePreferences, kept newest-first
 * in memory and saved capped at 1000 each. Public methods rewrite the data of recommendation and
 * topic items to match follow state, then refresh.
 */
package com.sollenex.android.publictimeline.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.RecommendUser;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.ui.holder.AdHolder;
import com.sollenex.android.publictimeline.ui.holder.CategoryType;
import com.sollenex.android.publictimeline.ui.holder.CategoryTypeResolver;
import com.sollenex.android.publictimeline.ui.holder.HotSpotHolder;
import com.sollenex.android.publictimeline.ui.holder.HotTagHolder;
import com.sollenex.android.publictimeline.ui.holder.InterviewHolder;
import com.sollenex.android.publictimeline.ui.holder.MarketLiveHolder;
import com.sollenex.android.publictimeline.ui.holder.RePasteCommentHolder;
import com.sollenex.android.publictimeline.ui.holder.RecommendArticleHolder;
import com.sollenex.android.publictimeline.ui.holder.RecommendHolder;
import com.sollenex.android.publictimeline.ui.holder.RefreshHolder;
import com.sollenex.android.publictimeline.ui.holder.TimelineHolder;
import com.sollenex.android.publictimeline.ui.holder.TodayHotsHolder;
import com.sollenex.android.publictimeline.ui.holder.TodayTopicHolderV2;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PublicTimelineAdapter2 extends BaseGroupAdapter<PublicTimeline> {

    private LayoutInflater inflater;

    /**
     * Starts at 1, is replaced from preferences in the constructor, and is passed to every
     * holder's bind call.
     */
    private int fontSizeLevel = 1;

    private Context context;

    private PublicTimelineItemFragmentV2 fragment;
    public PublicTimelineCategory category;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions imageOptions;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
     * listener with no other reference could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = null;
    /**
     * Read when holders are created and when status rows are built, so it must be assigned before
     * getView runs for those rows; holders built earlier keep the old value.
     */
    public WeakMessageHandler listener;
    private int defaultLogoRes;

    /**
     * Both lists stay null until the first call to loadReadedIds, and the newest id sits at index
     * 0.
     */
    private ArrayList<Long> readedStatusIds;
    private ArrayList<Long> readedAdIds;

    public PublicTimelineAdapter2(PublicTimelineItemFragmentV2 fragment, PublicTimelineCategory category) {
        super(fragment.getContext());
        context = fragment.getContext();
        this.fragment = fragment;
        this.category = category;

        inflater = LayoutInflater.from(context);
        initImageOptions();

        //监听字号变化
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key comes from a string resource, and 1 is used when the preference was never set.
        fontSizeLevel = prefs.getInt(ResourceUtils.getString(R.string.key_font_size_level), 1);
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only the font size key is acted on; changes to any other preference are ignored.
                if (key.equals(getContext().getString(R.string.key_font_size_level))) {
                    fontSizeLevel = sharedPreferences.getInt(key, 1);
                    // Redraws the rows so every holder binds again with the new level.
                    notifyDataSetChanged();
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Chooses the night or day placeholder once, when the adapter is built, and uses it for empty
     * URIs, failed loads and loading.
     */
    private void initImageOptions() {
        if (ThemeManager.getInstance().isNightMode()) {
            defaultLogoRes = R.drawable.default_logo_night;
        } else {
            defaultLogoRes = R.drawable.default_logo;
        }
        imageOptions = ImageCacheUtil.getBuilder()
                .showImageForEmptyUri(defaultLogoRes)
                .showImageOnFail(defaultLogoRes)
                .showImageOnLoading(defaultLogoRes)
                .build();
    }

    @Override
    public View getView(int position, View cachedView, ViewGroup parent) {
        PublicTimeline item = getItem(position);
        TimelineHolder holder = null;
        View view = null;
        //mode 不为 0 的 TodayTopic 使用 StatusListAdapter 处理
        JsonObject object = GsonUtil.getGson().fromJson(item.getData(), JsonObject.class);
        int mode = 0;
        // Only TODAY_TOPIC items read "mode", and any nonzero value sends the row to
        // buildStatusView.
        if (CategoryTypeResolver.typeForCode(item.getCategory()) == CategoryType.TODAY_TOPIC) {
            if (object != null && object.has("mode")) {
                mode = object.get("mode").getAsInt();
            }
        }
        if (mode != 0) {
            return buildStatusView(item, object, cachedView, position);
        }
        // The cached view is reused only when its holder's type maps to the same view type as this
        // position. For example, a cached HOT_TAG view (6) is reused for another HOT_TAG item, but
        // an AD item (2) gets a new holder.
        if (cachedView != null && cachedView.getTag() != null
                && (viewTypeFor(((TimelineHolder) cachedView.getTag()).categoryType) == getItemViewType(position))) {
            view = cachedView;
            holder = (TimelineHolder) cachedView.getTag();
        } else {
            holder = createHolder(item, parent);
            if (holder != null) {
                view = holder.itemView;
            } else {
                // Categories that createHolder does not handle get a hidden divider with no tag,
                // so the row takes no space and is never reused as a holder view.
                view = inflater.inflate(R.layout.widget_line_divider, parent, false);
                view.setVisibility(View.GONE);
            }
        }
        // viewTypeFor maps unlisted types to 0, the same as TODAY_TOPIC, so a reused view could
        // belong to a different category; binding only when the categories match keeps wrong data
        // out. The cast relies on each holder having tagged its itemView with itself.
        if (holder != null && (((TimelineHolder) view.getTag()).categoryType == CategoryTypeResolver.typeForCode
                (item.getCategory()))) {
            holder.bind(fragment, item, category, fontSizeLevel, imageLoader, imageOptions);
        }
        // Fires each time the row at position 3 is built, including rebuilds while scrolling.
        if (position == 3) {
            EventTracker.track(new TrackEvent(1001, 2));
        }
        return view;
    }

    /**
     * Builds a fresh StatusListAdapter for each call and reads the Status from the already parsed
     * JSON. The context must be a BaseActivity for the cast to work. getView(0, cachedView, null)
     * lets the delegate reuse a recycled view, which always comes from another row of view type
     * 11.
     */
    private View buildStatusView(PublicTimeline item, JsonObject object, View cachedView, int position) {
        StatusListAdapter statusListAdapter=new StatusListAdapter((BaseActivity) getContext());
        Status status = GsonUtil.getGson().fromJson(object, Status.class);
        // A status with an empty title is flagged as multi-picture.
        status.setIsSsMultiPic(TextUtils.isEmpty(status.getTitle()));
        ArrayList<Status> list = new ArrayList<>();
        list.add(status);
        statusListAdapter.setItems(list);
        statusListAdapter.setChannel("ptl");
        // The result of shouldShowDivider is passed to bindPublicTimeline as its isHideFirstCard
        // argument.
        boolean isHideFirstCard = shouldShowDivider(position);
        statusListAdapter.bindPublicTimeline(this, item, listener, isHideFirstCard);
        statusListAdapter.setCompactHeader(true);
        return statusListAdapter.getView(0, cachedView, null);
    }

    /**
     * Returns false for the first row, after a row whose data parses to null, after a TODAY_TOPIC
     * row with mode 1, and after a TODAY_HOTS row; otherwise it returns true. For example,
     * position 5 following a TODAY_HOTS item gives false.
     */
    private boolean shouldShowDivider(int position) {
        if (position == 0) return false;
        PublicTimeline lastItem = getItem(position - 1);
        JsonObject lastObj = GsonUtil.getGson().fromJson(lastItem.getData(), JsonObject.class);
        if (lastObj == null) return false;
        boolean isLastItemTimeLine = CategoryTypeResolver.typeForCode(lastItem.getCategory()) == CategoryType.TODAY_TOPIC &&
                lastObj.has("mode") && lastObj.get("mode").getAsInt() == 1;

        //特殊的分割线
        boolean hotsType = CategoryTypeResolver.typeForCode(lastItem.getCategory()) == CategoryType.TODAY_HOTS;

        return !isLastItemTimeLine && !hotsType;
    }

    @Override
    public int getItemViewType(int position) {
        PublicTimeline item = getItem(position);
        if (CategoryTypeResolver.typeForCode(item.getCategory()) == CategoryType.TODAY_TOPIC) {
            JsonObject object = GsonUtil.getGson().fromJson(item.getData(), JsonObject.class);
            if (object != null && object.has("mode") && object.get("mode").getAsInt() != 0) {
                // Type 11 is used only by delegated topic rows, and viewTypeFor never returns it,
                // so status views and holder views are never swapped on recycling.
                return 11;
            }
        }
        return viewTypeFor(CategoryTypeResolver.typeForCode(item.getCategory()));
    }

    /**
     * ListView requires every returned type to be below getViewTypeCount, which is the number of
     * CategoryType constants, so any new mapping must stay within that bound.
     */
    private int viewTypeFor(CategoryType categoryType) {
        switch (categoryType) {
            case TODAY_TOPIC:
                return 0;
            case INTERVIEW:
                return 1;
            case AD:
                return 2;
            case RECOMMEND:
                return 3;
            case REFRESH:
                return 4;
            case HOT_SPOT:
                return 5;
            case HOT_TAG:
                return 6;
            case STOCK_MARKET_LIVE:
                return 7;
            case RECOMMEND_ARTICLE:
                return 8;
            case RE_PASTE:
                return 9;
            case RE_COMMENT:
                return 10;
            case TODAY_HOTS:
                return 12;
        }
        // Any type not listed falls back to 0; the category check in getView stops a mismatched
        // bind.
        return 0;
    }

    /**
     * Returns null for category types not handled by the switch, and getView then shows a hidden
     * divider.
     */
    private TimelineHolder createHolder(@NonNull final PublicTimeline item, ViewGroup parent) {
        TimelineHolder holder = null;
        switch (CategoryTypeResolver.typeForCode(item.getCategory())) {
            case TODAY_TOPIC: {
                // The callback is whatever listener holds at the moment the holder is created.
                holder = new TodayTopicHolderV2(this, fragment, parent, inflater);
                ((TodayTopicHolderV2) holder).setCallback(listener);
                break;
            }
            case INTERVIEW: {
                holder = new InterviewHolder(parent, inflater);
                break;
            }
            case AD: {
                holder = new AdHolder(this, fragment, parent, inflater);
                break;
            }
            case RECOMMEND: {
                holder = new RecommendHolder(parent, inflater);
                break;
            }
            case REFRESH: {
                holder = new RefreshHolder(fragment, parent, inflater);
                break;
            }
            case HOT_SPOT: {
                holder = new HotSpotHolder(parent, inflater);
                break;
            }
            case HOT_TAG: {
                holder = new HotTagHolder(parent, inflater);
                break;
            }
            case STOCK_MARKET_LIVE: {
                holder = new MarketLiveHolder(parent, inflater);
                break;
            }
            case RECOMMEND_ARTICLE: {
                holder = new RecommendArticleHolder(getContext(), parent, inflater);
                ((RecommendArticleHolder) holder).setListener(new RecommendArticleHolder.ReduceListener() {
                    @Override
                    public void onReduce(long status_id, String reason) {
                        // Reducing a recommended article goes through dismissAd with the article's
                        // id and reason.
                        dismissAd(status_id, reason);
                    }
                });
                break;
            }

            case RE_PASTE:
            case RE_COMMENT: {
                // RE_PASTE and RE_COMMENT share one holder class and are told apart by the raw
                // category code passed in.
                RePasteCommentHolder holder_v = new RePasteCommentHolder(this, getContext(), parent, inflater,
                        item.getCategory());
                holder_v.setMessageHandler(listener);
                holder = holder_v;
                break;
            }
            case TODAY_HOTS: {
                holder = new TodayHotsHolder(this, fragment, parent, inflater);
                break;
            }
        }
        return holder;
    }

    /**
     * Removes the first item whose raw category code is 99, whatever its id, then reports the id
     * and reason to the server. Both callbacks are empty, so the local removal stays even when the
     * request fails.
     */
    private void dismissAd(long object, String key) {
        for (int i = 0; i < getItems().size(); i++) {
            if (getItems().get(i).getCategory() == 99) {
                getItems().remove(i);
                notifyDataSetChanged();
                break;
            }
        }

        ApiSession.getHttpClient().dismissAd(object, key, new HostBoundRequest<JsonObject>(fragment) {
            @Override
            public void onSuccess(JsonObject result) {

            }

            @Override
            public void onFailure(SNBFClientException error) {

            }
        });
    }

    @Override
    public int getViewTypeCount() {
        return CategoryType.values().length;
    }

    public boolean isTodayTopic(CategoryType type) {
        return type == CategoryType.TODAY_TOPIC;
    }


    /**
     * Each list is loaded only while it is still null; a missing preference gives "[]", which
     * parses to an empty list.
     */
    private void loadReadedIds(){
        if(readedStatusIds == null){
            String ids = PrivilegePreferences.getString(context, "readed_status_ids", "[]");
            readedStatusIds = GsonUtil.getGson().fromJson(ids, new TypeToken<ArrayList<Long>>(){}.getType());
        }
        if(readedAdIds == null){
            String ids = PrivilegePreferences.getString(context, "readed_ad_ids", "[]");
            readedAdIds = GsonUtil.getGson().fromJson(ids, new TypeToken<ArrayList<Long>>(){}.getType());
        }
    }

    /**
     * 判断微博或者广告是否已读
     */
    public boolean isReaded(long timelineId, boolean isAd){
        loadReadedIds();
        // Checks by a linear search of the in-memory list.
        return isAd ? readedAdIds.contains(timelineId) : readedStatusIds.contains(timelineId);
    }

    /**
     * Adds the id at the front so the newest ids come first, and skips ids already present.
     * Nothing is stored until saveReadedIds runs.
     */
    public void markReaded(long timelineId, boolean isAd){
        loadReadedIds();
        if(isAd && !readedAdIds.contains(timelineId)){
            readedAdIds.add(0, timelineId);
        }else if(!isAd && !readedStatusIds.contains(timelineId)){
            readedStatusIds.add(0, timelineId);
        }
    }

    /**
     * 保存已读 id，各最多 1000 条
     */
    public void saveReadedIds(){
        // loadReadedIds fills both lists together, so a non-null status list means the ad list has
        // been loaded too. Only the newest 1000 of each are written; with 1200 status ids, indices
        // 0 to 999 are saved.
        if(context != null && readedStatusIds != null){
            int readCount = readedStatusIds.size() > 1000 ? 1000 : readedStatusIds.size();
            PrivilegePreferences.putString(context, "readed_status_ids", GsonUtil.getGson().toJson(readedStatusIds.subList(0, readCount)));
            readCount = readedAdIds.size() > 1000 ? 1000 : readedAdIds.size();
            PrivilegePreferences.putString(context, "readed_ad_ids", GsonUtil.getGson().toJson(readedAdIds.subList(0, readCount)));
        }
    }

    /**
     * 设置推荐股票是否已经关注
     */
    public void setStockHasExist(String stockCode, boolean hasExist){
        updateStockInTimelines(stockCode, hasExist);
        notifyDataSetChanged();
    }
    /**
     * 遍历所有的Timeline, 标记TodayTopic，InterestStock的关注状态
     */
    public void updateStockInTimelines(String stockCode, boolean hasExist){
        // An empty or null stock code changes nothing.
        if(TextUtils.isEmpty(stockCode)) return;
        // Iterates over a copy because updateTimelineElements may remove a row from the adapter's
        // items.
        for(final PublicTimeline timeline : new ArrayList<PublicTimeline>(getItems())){
            // Raw code 9 marks recommendation rows, whose "type" decides whether the elements are
            // stocks or users.
            if(timeline.getCategory() == 9){ //recommend timelines mark it
                JsonObject obj = GsonUtil.getGson().fromJson(timeline.getData(), JsonObject.class);
                if("STOCK".equals(obj.get("type").getAsString())){
                    JsonArray arrays = obj.get("elements").getAsJsonArray();
                    ArrayList<RecommendStock> elements = GsonUtil.getGson().fromJson(arrays, new TypeToken<List<RecommendStock>>(){}.getType());
                    // A trailing element with an empty symbol is dropped before the list is
                    // written back, so it disappears from the stored data.
                    if(!elements.isEmpty() && TextUtils.isEmpty(elements.get(elements.size() - 1).getSymbol())){
                        elements.remove(elements.size() - 1);
                    }
                    for(RecommendStock stock : elements){
                        if(stockCode.equals(stock.getSymbol())){
                            stock.setHasExist(hasExist);
                            break;
                        }
                    }
                    String data = GsonUtil.getGson().toJson(elements, new TypeToken<List<RecommendStock>>(){}.getType());
                    // If no elements remain, updateTimelineElements removes the whole row. For
                    // example, a list holding only one blank-symbol entry ends up empty, and the
                    // row is dropped.
                    updateTimelineElements(timeline.getTimelineId(), data);
                }
            }
            if(isTodayTopic(CategoryTypeResolver.typeForCode(timeline.getCategory()))){
                JsonObject obj = GsonUtil.getGson().fromJson(timeline.getData(), JsonObject.class);
                // For mode 1 topic rows, the follow flags are set when the user's profile string
                // contains the stock code, so a substring match is enough.
                if(obj != null && obj.has("mode") && obj.get("mode").getAsInt() == 1){
                    JsonObject user = obj.getAsJsonObject("user");
                    if(user != null && user.has("profile") && user.get("profile").getAsString().contains(stockCode)){
                        user.addProperty("following", hasExist);
                        user.addProperty("show_followed_button", true);
                        timeline.setData(GsonUtil.getGson().toJson(obj));
                    }
                }
            }
        }
    }

    /**
     * 设置推荐人的关注状态
     */
    public void setUserFollowing(long userId, boolean following){
        // Iterates over a copy because updateTimelineElements can remove rows while the loop runs.
        for(final PublicTimeline timeline : new ArrayList<PublicTimeline>(getItems())){
            if(timeline.getCategory() == 9){ //recommend timelines mark it
                JsonObject obj = GsonUtil.getGson().fromJson(timeline.getData(), JsonObject.class);
                if("USER".equals(obj.get("type").getAsString())){
                    JsonArray arrays = obj.get("elements").getAsJsonArray();
                    ArrayList<RecommendUser> elements = GsonUtil.getGson().fromJson(arrays, new TypeToken<List<RecommendUser>>(){}.getType());
                    for(RecommendUser user : elements){
                        if(user.getUserId() == userId){
                            user.setFollowing(following);
                            break;
                        }
                    }
                    String data = GsonUtil.getGson().toJson(elements, new TypeToken<List<RecommendUser>>(){}.getType());
                    updateTimelineElements(timeline.getTimelineId(), data);
                }
            }
        }
        // One refresh covers all the rows changed in the loop.
        notifyDataSetChanged();
    }

    /**
     * 更新一个Timeline的elements，根据Id进行替换
     */
    public void updateTimelineElements(long id, String data){
        // Only the first item with a matching id is changed. Returning right after the removal
        // ends the for-each loop before it can step the changed list again.
        for(PublicTimeline timeline : getItems()){
            if(timeline.getTimelineId() == id){
                JsonObject obj = GsonUtil.getGson().fromJson(timeline.getData(), JsonObject.class);
                JsonArray array = GsonUtil.getGson().fromJson(data, JsonArray.class);
                if(array.size() == 0){
                    getItems().remove(timeline);
                    notifyDataSetChanged();
                    return;
                }
                // The new elements replace the old ones only when the data already had an
                // "elements" key; otherwise the data is left as it was.
                if(obj.has("elements")){
                    obj.remove("elements");
                    obj.add("elements", array);
                    String newData = GsonUtil.getGson().toJson(obj);
                    timeline.setData(newData);
                }
                break;
            }
        }
    }

    /**
     * 请求一个用户的信息
     */
    public void requestUserInfo(long id){
        // Makes sure a session exists before asking it for the HTTP client; a null client makes
        // the call return without a request. The result is only logged.
        ApiSession.getOrCreateInstance();
        ApiService httpService = ApiSession.getHttpClient();
        if(httpService == null) {
            return;
        }
        httpService.requestUserInfo(id, new HostBoundRequest<Boolean>(fragment) {
            @Override
            public void onFailure(SNBFClientException error) {
                Logger2.debug("PublicTimelineAdapter", error.getMessage());
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger2.debug("PublicTimelineAdapter", "success");
            }
        });
    }
}
