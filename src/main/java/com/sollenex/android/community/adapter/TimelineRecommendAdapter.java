/*
 * Turns a JSON array of recommendations into RecyclerView rows for one of three list kinds chosen
 * by pageType: users (1001), stocks (1002) or articles (1003). loadItems parses the array into
 * items; for user and stock lists it drops a trailing placeholder entry and appends a load-more
 * marker. getItemViewType, onCreateViewHolder and onBindViewHolder then route each position to a
 * holder and a bind method. Close, follow and unfollow taps change items or their flags, and
 * notifyAndSave then redraws and hands the serialized list to the fragment under listId. Stock
 * follow changes are also broadcast locally, while updateStockFollow and updateUserFollow apply
 * changes made elsewhere.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.model.RecommendArticle;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.community.FindPeopleActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.RecommendUser;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.core.PublicTimelineBaseFragment;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 公共时间线-推荐用户/推荐股票/推荐文章列表适配器
 */

public class TimelineRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Recommendation id given by the caller; it is sent with every feedback call and added to
     * article click tracking.
     */
    private String recId;
    /**
     * Fixes the list kind for the whole adapter: 1001 users, 1002 stocks, 1003 articles, as the
     * case comments in onCreateViewHolder say. It is also the view type of every ordinary row.
     */
    private int pageType;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Raw JSON array from the constructor or setData. The user and article paths of loadItems
     * clear items first, so parsing again replaces rows instead of appending them.
     */
    private JsonArray data;
    /**
     * Key under which notifyAndSave hands the list back to the fragment; it stays -1 until
     * setListId is called.
     */
    private long listId = -1;
    /**
     * Drawable resource ids for rising and falling price backgrounds. applyStockColors sets them;
     * they stay 0 until the stock path of loadItems runs.
     */
    private int upBackground = 0;
    private int downBackground = 0;
    /**
     * Rows in display order: RecommendUser, RecommendStock or RecommendArticle objects, plus
     * loadMoreMarker as the last entry of user and stock lists.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Sentinel for the load-more row. A plain Object equals only itself, so contains and remove
     * can never confuse it with a model item.
     */
    private Object loadMoreMarker = new Object();
    //推荐卡片颜色配置
    private int neutralColor = ResourceUtils.getColor(R.color.blk_level2);
    /**
     * Follow button text colours: followColor when not yet followed, unfollowColor when already
     * followed. loadItems switches unfollowColor to its night variant when night mode is on.
     */
    private int followColor = ResourceUtils.getColor(R.color.org);
    private int unfollowColor = ResourceUtils.getColor(R.color.blk_level4);

    /**
     * Supplies the context, receives persisted list data through updateListData, and is passed to
     * the follow and feedback requests.
     */
    private PublicTimelineBaseFragment fragment;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private boolean enabled = false;
    /**
     * Optional status id, added as rel_status_id to article click tracking only when non-empty.
     */
    private String relatedStatusId;

    /**
     * Avatar options: one placeholder drawable for an empty URL, a failed load and loading in
     * progress, and rounded corners with a 75dp radius converted to pixels.
     */
    private DisplayImageOptions avatarOptions = ImageCacheUtil.displayOptionsBuilder()
            .showImageForEmptyUri(R.drawable.profile_blue_90)
            .showImageOnFail(R.drawable.profile_blue_90)
            .showImageOnLoading(R.drawable.profile_blue_90)
            .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(75)))
            .build();

    /**
     * Parses data at once, so items is filled before the RecyclerView first asks getItemCount. The
     * fragment's context is read once here and then used for inflating views and starting
     * activities.
     */
    public TimelineRecommendAdapter(PublicTimelineBaseFragment fragment, int pageType, JsonArray data, String recId) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.pageType = pageType;
        this.recId = recId;
        this.data = data;
        this.inflater = LayoutInflater.from(context);

        loadItems();
    }

    /**
     * A null or empty array returns early: items is left unchanged and the night-mode colour is
     * not applied.
     */
    private void loadItems() {
        if (data == null || data.size() == 0) {
            return;
        }

        if (ThemeManager.getInstance().isNightMode()) {
            unfollowColor = ResourceUtils.getColor(R.color.blk_level4_night);
        }

        // User list: the parsed list replaces items. If the last user has id 0, that entry is
        // dropped before the marker is appended; for example, ids [12, 34, 0] give items [12, 34,
        // marker].
        if (pageType == 1001) {
            items.clear();
            //推荐用户列表
            ArrayList<RecommendUser> resultList = GsonUtil.getGson().fromJson(data,
                    new TypeToken<List<RecommendUser>>() {
                    }.getType());

            items.addAll(resultList);

            if (((RecommendUser) items.get(items.size() - 1)).getUserId() == 0) {
                items.remove(items.size() - 1);
            } //最后一个uid==0的item不展示
            items.add(loadMoreMarker);
        } else if (pageType == 1002) {
            //推荐股票列表
            applyStockColors();
            items = GsonUtil.getGson().fromJson(data, new TypeToken<List<RecommendStock>>() {
            }.getType());
            if (TextUtils.isEmpty(((RecommendStock) items.get(items.size() - 1)).getSymbol())) {
                items.remove(items.size() - 1);
            }
            items.add(loadMoreMarker);
        } else if (pageType == 1003) {
            items.clear();
            //推荐文章列表
            List<RecommendArticle> resultList = new ArrayList<>();
            // Article list: each element is parsed separately with a new Gson, and no marker is
            // added, so every row is an article.
            for (int i = 0; i < data.size(); i++) {
                RecommendArticle item = new Gson().fromJson(data.get(i), RecommendArticle.class);
                resultList.add(item);
            }
            items.addAll(resultList);
        }
    }

    /**
     * Only user and stock lists end in a load-more row. For example, with 3 items in a user list,
     * positions 0 and 1 return 1001 and position 2 returns 1004. Article lists return 1003 at
     * every position.
     */
    @Override
    public int getItemViewType(int position) {
        boolean showLoadMore = false;
        if (pageType == 1001
                || pageType == 1002 ) {
            showLoadMore = true;
        }

        // 用户和股票列表的最后一项是"查看更多"
        if ((position == items.size() - 1) && showLoadMore) {
            return 1004;
        }

        return pageType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Each view type maps to its own layout and holder class; these must match the casts made
        // in onBindViewHolder.
        switch (viewType) {
            case 1002: // 推荐股票
                holder = new StockHolder(inflater.inflate(
                        R.layout.timeline_recommend_stock, parent, false));
                break;

            case 1001: // 推荐用户
                holder = new UserHolder(inflater.inflate(
                        R.layout.timeline_recommend_user, parent, false));
                break;

            case 1004: // 查看更多
                holder = new LoadMoreHolder(inflater.inflate(
                        R.layout.timeline_recommend_load_more, parent, false));
                break;

            case 1003: // 推荐文章
                holder = new ArticleHolder(inflater.inflate(
                        R.layout.timeline_recommend_article, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // isLast is measured against the full items list, including the load-more marker.
        boolean isLast = ((items.size() - 1) == position);

        // Dispatch reuses getItemViewType, so each cast below matches the holder that
        // onCreateViewHolder built for the same type.
        switch (getItemViewType(position)) {
            case 1001:
                RecommendUser item = (RecommendUser) items.get(position);
                bindUserItem(item, (UserHolder) holder, isLast);
                break;

            case 1002:
                RecommendStock recommendStock = (RecommendStock) items.get(position);
                bindStockItem(recommendStock, (StockHolder) holder, isLast);
                break;

            case 1004:
                bindLoadMore((LoadMoreHolder) holder);
                break;

            case 1003:
                RecommendArticle recommendArticle = (RecommendArticle) items.get(position);
                bindArticleItem(recommendArticle, (ArticleHolder)holder, isLast, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Read only when an article is tapped, so a value set after binding is still used.
     */
    public void setRelatedStatusId(String relatedStatusId) {
        this.relatedStatusId = relatedStatusId;
    }

    /**
     * Views of one recommended-user card, looked up once for each inflated layout.
     */
    private static class UserHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;
        TextView reason;
        TextView followButton;
        RelativeLayout container;
        ImageView closeButton;


        UserHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.recommend_user_container);
            avatar = (ImageView) itemView.findViewById(R.id.recommend_user_image);
            name = (TextView) itemView.findViewById(R.id.recommend_user_name);
            reason = (TextView) itemView.findViewById(R.id.recommend_user_reason);
            followButton = (TextView) itemView.findViewById(R.id.recommend_user_follow);
            closeButton = (ImageView) itemView.findViewById(R.id.close_recommend);

        }
    }

    /**
     * Views of one recommended-stock card; hqContainer holds the price and change text and gets
     * the up, down or neutral background.
     */
    private static class StockHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;

        LinearLayout hqContainer;
        TextView price;
        TextView gain;

        TextView name;
        TextView symbol;
        TextView followButton;
        TextView reason;
        ImageView closeButton;

        StockHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.recommend_stock_container);
            hqContainer = (LinearLayout) itemView.findViewById(R.id.recommend_stock_hq_container);
            price = (TextView) itemView.findViewById(R.id.recommend_stock_price);
            gain = (TextView) itemView.findViewById(R.id.recommend_stock_gain);
            name = (TextView) itemView.findViewById(R.id.recommend_stock_name);
            symbol = (TextView) itemView.findViewById(R.id.recommend_stock_symbol);
            reason = (TextView) itemView.findViewById(R.id.recommend_stock_reason);
            followButton = (TextView) itemView.findViewById(R.id.recommend_stock_follow);
            closeButton = (ImageView) itemView.findViewById(R.id.close_recommend);

        }
    }

    /**
     * Holder for the trailing load-more row; only the icon is given a click listener.
     */
    private static class LoadMoreHolder extends RecyclerView.ViewHolder {

        ImageView loadMoreIcon;
        FrameLayout container;

        LoadMoreHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.recommend_user_container);
            loadMoreIcon = (ImageView) itemView.findViewById(R.id.recommend_load_more_icon);
        }
    }

    /**
     * Article card views, plus the container's margins as inflated. bindArticleItem needs the
     * stored margins to restore them when a recycled holder that showed the last row is reused.
     */
    private static class ArticleHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView title;
        TextView author;
        TextView comments;
        int baseTopMargin;
        int baseRightMargin;
        int baseBottomMargin;

        public ArticleHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.recommend_user_container);
            title = (TextView) itemView.findViewById(R.id.recommend_article_name);
            author = (TextView) itemView.findViewById(R.id.recommend_article_author);
            comments = (TextView) itemView.findViewById(R.id.recommend_comments);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            baseTopMargin = lp.topMargin;
            baseRightMargin = lp.rightMargin;
            baseBottomMargin = lp.bottomMargin;
        }
    }

    private void bindUserItem(final RecommendUser item, UserHolder holder, boolean isLast) {

        imageLoader.displayImage(item.getProfileLargeImageUrl(), holder.avatar, avatarOptions);

        holder.name.setText(item.getScreenName());

        holder.reason.setText(item.getRecommendReason());

        // The button text names what a tap will do: unfollow in unfollowColor when already
        // following, follow in followColor otherwise.
        if (item.isFollowing()) {
            holder.followButton.setText(ResourceUtils.getString(R.string.unfollow));
            holder.followButton.setTextColor(unfollowColor);
        } else {
            holder.followButton.setText(ResourceUtils.getString(R.string.follow));
            holder.followButton.setTextColor(followColor);
        }

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Removal is by object, not position, so it stays correct after earlier rows were
                // removed and positions shifted.
                items.remove(item);

                /* 手动隐藏用户推荐后, 记得给后台接口做一次反馈 */
                if (items.size() == 1 && items.contains(loadMoreMarker)) {
                    // When only the marker remains, it is removed too, so no lone load-more row is
                    // shown. For example, closing the only user in [user, marker] leaves an empty
                    // list.
                    items.remove(loadMoreMarker);
                }

                // Feedback is sent after the local removal, and sendFeedback only logs the result,
                // so a failed call does not bring the row back.
                sendFeedback("USER", String.valueOf(item.getUserId()));
                // Redraws the list and hands the shortened list to the fragment.
                notifyAndSave();
                TrackEvent event = new TrackEvent(1100, 55);
                event.put("user_id", String.valueOf(item.getUserId()));
                EventTracker.track(event);
            }
        });

        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUserFollow(item);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The profile screen receives a User that carries only the recommended user's id.
                Intent intent = new Intent(context, UserProfileActivity.class);
                User user = new User();
                user.setUserId(item.getUserId());
                intent.putExtra("extra_user", user);
                context.startActivity(intent);
                TrackEvent event = new TrackEvent(1100, 56);
                event.put("user_id", String.valueOf(item.getUserId()));
                EventTracker.track(event);
            }
        });

        // For a final row, the top and bottom margins become 0 and the right margin takes the left
        // margin's value.
        if (isLast) {
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
            lp.setMargins(lp.leftMargin, 0, lp.leftMargin, 0);
            holder.container.setLayoutParams(lp);
        }
    }

    /**
     * Only the icon reacts to taps. User lists open FindPeopleActivity with tracking; stock lists
     * open USearchActivity with the pnstl source extra.
     */
    private void bindLoadMore(LoadMoreHolder holder) {
        holder.loadMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageType == 1001) {
                    Intent intent = new Intent(context, FindPeopleActivity.class);
                    context.startActivity(intent);
                    EventTracker.track(new TrackEvent(1100, 64));
                } else if (pageType == 1002) {
                    Intent intent = new Intent(context, USearchActivity.class);
                    intent.putExtra("extra_from_page", "pnstl");
                    context.startActivity(intent);
                }
            }
        });
    }

    private void bindStockItem(final RecommendStock item, StockHolder holder, boolean isLast) {

        // The sign of the change picks the background: positive uses upBackground, negative uses
        // downBackground, and exactly zero uses the neutral colour.
        if (item.getChange() > 0) {
            holder.hqContainer.setBackgroundResource(upBackground);
        } else if (item.getChange() < 0) {
            holder.hqContainer.setBackgroundResource(downBackground);
        } else {
            holder.hqContainer.setBackgroundColor(neutralColor);
        }

        // The price text comes from PriceFormatter, which is given both the price and the stock
        // type.
        String amount = PriceFormatter.formatPrice(item.getCurrent(), item.getType());

        holder.price.setText(amount);

        // Shows signed two-decimal change and percentage. For example, change 1.5 with percentage
        // 2.3 shows +1.50(+2.30%), and -0.42 with -1.1 shows -0.42(-1.10%). Locale.CHINA keeps the
        // decimal point as '.' on any device locale.
        holder.gain.setText(String.format(Locale.CHINA, "%+.2f(%+.2f%%)", item.getChange(), item
                .getPercentage()));

        holder.name.setText(item.getName());
        holder.symbol.setText(item.getSymbol());
        holder.reason.setText(item.getRecommendReason());

        // isHasExist is the followed flag for stocks: true shows unfollow, false shows follow.
        if (item.isHasExist()) {
            holder.followButton.setText(ResourceUtils.getString(R.string.unfollow));
            holder.followButton.setTextColor(unfollowColor);
        } else {
            holder.followButton.setText(ResourceUtils.getString(R.string.follow));
            holder.followButton.setTextColor(followColor);
        }

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Same close flow as the user card, except that feedback carries the stock id
                // while tracking carries the symbol.
                items.remove(item);

                /* 手动隐藏股票推荐后, 记得给后台接口做一次反馈 */
                if (items.size() == 1 && items.contains(loadMoreMarker)) {
                    items.remove(loadMoreMarker);
                }

                sendFeedback("STOCK", String.valueOf(item.getStockId()));
                notifyAndSave();
                TrackEvent event = new TrackEvent(1100, 55);
                event.put("symbol", item.getSymbol());
                EventTracker.track(event);
            }
        });

        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStockFollow(item);
            }
        });

        // The detail page opens through ThrottledClickListener's onDebouncedClick instead of a
        // plain click listener; the user card uses a plain one.
        holder.container.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                StockDetailActivity.start(context, new Stock(item.getName(), item.getSymbol()));
                TrackEvent event = new TrackEvent(1100, 56);
                event.put("symbol", item.getSymbol());
                EventTracker.track(event);
            }
        });

        if (isLast) {
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) holder
                    .container.getLayoutParams();
            lp.setMargins(lp.leftMargin, 0, lp.leftMargin, 0);
            holder.container.setLayoutParams(lp);
        }
    }

    /**
     * Reads the stock colour preference, defaulting to red-down-green-up when it is unset. Under
     * that scheme a rise gets the green gradient and a fall the red; any other stored value swaps
     * them.
     */
    private void applyStockColors() {
        String colorScheme = PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.key_stock_color),
                context.getString(R.string.value_red_down_green_up));

        if (colorScheme.equals(context.getString(R.string.value_red_down_green_up))) {
            this.upBackground = R.drawable.gradient_grn;
            this.downBackground = R.drawable.gradient_red;
        } else {
            this.upBackground = R.drawable.gradient_red;
            this.downBackground = R.drawable.gradient_grn;
        }
        // neutralColor is re-read from resources each time stock colours are applied.
        neutralColor = ResourceUtils.getColor(R.color.blk_level2);
    }

    /**
     * Follow and unfollow share one callback. On success it flips isFollowing locally instead of
     * reading the state back, then redraws and persists; on a failed result it shows the server's
     * message.
     */
    private void toggleUserFollow(final RecommendUser item) {
        ApiSession.getOrCreateInstance();
        final ApiService apiService = ApiSession.getHttpClient();

        HostBoundRequest<RequestResult> followRequest =
                new HostBoundRequest<RequestResult>(fragment) {

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtil.show(error.getMessage());
                    }

                    @Override
                    public void onSuccess(RequestResult result) {
                        if (result.isSuccess()) {
                            item.setFollowing(!item.isFollowing());
                            notifyAndSave();
                        } else {
                            //noinspection WrongConstant
                            Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                };

        // Unfollowing needs confirmation in a dialog; following is sent at once. Only the follow
        // path is tracked.
        if (item.isFollowing()) {
            new MaterialDialog.Builder(context)
                    .content(R.string.confirm_cancel_attention_people)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive((dialog, which) -> apiService.unfollowUser(
                            item.getUserId(), followRequest))
                    .show();
        } else {
            apiService.followUser(item.getUserId(), followRequest);
            TrackEvent event = new TrackEvent(1100, 54);
            event.put("user_id", String.valueOf(item.getUserId()));
            EventTracker.track(event);
        }
    }

    /**
     * Works like toggleUserFollow but has no confirmation step. On success it also broadcasts the
     * new state to receivers of the followStock action.
     */
    private void toggleStockFollow(final RecommendStock item) {
        ApiSession.getOrCreateInstance();
        final ApiService apiService = ApiSession.getHttpClient();

        HttpCallback<RequestResult> followRequest =
                new HttpCallback<RequestResult>() {

                    @Override
                    public void onResponse(RequestResult result) {
                        if (result.isSuccess()) {
                            // update current list
                            item.setHasExist(!item.isHasExist());
                            notifyAndSave();

                            // notify other fragments
                            broadcastFollowStock(item);
                        } else {
                            // The failure toast is shown on the theme manager's activity context,
                            // while its text still comes from this adapter's context.
                            Toast.makeText(ThemeManager.getInstance().getActivityContext(),
                                    context.getString(R.string.operation_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtil.show(error.getMessage());
                    }
                };

        if (item.isHasExist()) {
            apiService.unfollowStock(item.getSymbol(), followRequest);
        } else {
            apiService.followStock(item.getSymbol(), 1, followRequest);
            TrackEvent event = new TrackEvent(1100, 54);
            event.put("symbol", item.getSymbol());
            EventTracker.track(event);
        }
    }

    /**
     * Redraws every row and hands the whole items list, serialized with the shared Gson, to the
     * fragment under listId. Every tap-driven change in this adapter ends here; the external
     * update methods below only redraw.
     */
    private void notifyAndSave() {
        notifyDataSetChanged();

        Gson gson = GsonUtil.getGson();
        String data = gson.toJson(items);
        fragment.updateListData(listId, data);
    }

    /**
     * Sent through LocalBroadcastManager, so it stays in the app process. Receivers get the symbol
     * and the new followed flag.
     */
    private void broadcastFollowStock(RecommendStock item) {
        Intent intent = new Intent("com.sollenex.android.action.followStock");
        intent.putExtra("extra_symbol", item.getSymbol());
        intent.putExtra("extra_followed", item.isHasExist());
        LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(intent);
    }

    /**
     * Re-parses a new array and redraws. It does not call notifyAndSave, so the new list is not
     * handed back to the fragment.
     */
    public void setData(JsonArray data) {
        this.data = data;
        loadItems();
        notifyDataSetChanged();
    }

    /**
     * Applies a stock follow change made elsewhere. Only stock lists react, and only the first row
     * with an equal symbol is updated before the loop stops; symbol must be non-null because
     * equals is called on it.
     */
    public void updateStockFollow(String symbol, boolean isFollowing) {

        if (pageType != 1002) {
            return;
        }

        for (Object obj : items) {
            if (!(obj instanceof RecommendStock)) {
                continue;
            }

            RecommendStock item = (RecommendStock) obj;
            if (symbol.equals(item.getSymbol())) {
                item.setHasExist(isFollowing);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * User counterpart of updateStockFollow: it matches by numeric id and acts in user lists only.
     */
    public void updateUserFollow(long userId, boolean isFollowing) {
        if (pageType != 1001) {
            return;
        }

        for (Object obj : items) {
            if (!(obj instanceof RecommendUser)) {
                continue;
            }

            RecommendUser item = (RecommendUser) obj;
            if (userId == item.getUserId()) {
                item.setFollowing(isFollowing);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    /**
     * Reports a closed recommendation with the adapter's recId, the object type USER or STOCK and
     * the object's id as text. Either outcome is only written to the debug log.
     */
    private void sendFeedback(String objectType, String objectId) {
        ApiSession.getHttpClient().submitFeedback(recId, objectType, objectId,
                new HostBoundRequest<Boolean>(fragment) {
                    @Override
                    public void onSuccess(@NonNull Boolean ret) {
                        Logger2.debug("Feedback", "success");
                    }

                    @Override
                    public void onError(@NonNull SNBFClientException error) {
                        Logger2.debug("Feedback", error.getMessage());
                    }
                });
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 绑定推荐文章数据
     */
    private void bindArticleItem(final RecommendArticle item, ArticleHolder holder, boolean isLast, final int position) {

        //标题, 文章的标题存在有时候不存在的情况, 做一下校验
        holder.title.setText(getDisplayTitle(item));

        //作者名字
        holder.author.setText(item.getUser().getScreenName());

        //评论数
        if (item.getReplyCount() == 0) {
            // A zero reply count hides the count; any other number is shown with the 评 suffix, so
            // 12 becomes 12评.
            holder.comments.setVisibility(View.GONE);
        } else {
            holder.comments.setVisibility(View.VISIBLE);
            holder.comments.setText(item.getReplyCount() + "评");
        }

        //点击事件, 跳转详情页
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the recommendation id, status, strategy and position. The position is
                // captured when the row is bound, so it is the row's index at its last bind.
                TrackEvent event = new TrackEvent(11000, 61);
                event.put("rid", recId);
                event.put("status_id", String.valueOf(item.getStatusId()));
                event.put("recommend_strategy_id", String.valueOf(item.getStrategyId()));
                event.put("position",  String.valueOf(position));
                if (!NumberFormatter.isNullOrEmpty(relatedStatusId)) {
                    event.put("rel_status_id", relatedStatusId);
                }
                EventTracker.track(event);

                // context is cast to Activity to open the detail page for a result with request
                // code 1, so the fragment's context must be an Activity.
                Intent intent = new Intent(context, StatusDetailActivity.class);
                intent.putExtra("status_id", item.getStatusId());
                intent.putExtra("extra_source", "ptl");
                ((Activity)context).startActivityForResult(intent, 1);
            }
        });

        // Both branches are needed because holders are recycled. The last row drops its top and
        // bottom margins, and every other row gets back the stored margins; otherwise a holder
        // reused after showing the last row would keep zero margins.
        if (isLast) {
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) holder
                    .container.getLayoutParams();
            lp.setMargins(lp.leftMargin, 0, lp.leftMargin, 0);
            holder.container.setLayoutParams(lp);
        } else {
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) holder
                    .container.getLayoutParams();
            lp.setMargins(lp.leftMargin, holder.baseTopMargin, holder.baseRightMargin, holder.baseBottomMargin);
            holder.container.setLayoutParams(lp);
        }
    }

    /*
            标题优先取title, 没有title取详情
     */
    private String getDisplayTitle(RecommendArticle item) {

        // The emptiness check uses NumberFormatter.isNullOrEmpty. The description is returned
        // without any check, so it may itself be empty.
        if(NumberFormatter.isNullOrEmpty(item.getTitle())) {
            return item.getDescription();
        }

        return item.getTitle();
    }
}
