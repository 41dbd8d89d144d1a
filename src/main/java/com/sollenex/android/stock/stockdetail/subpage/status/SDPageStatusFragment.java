/*
 * Shows a stock's posts in two switchable lists: hot posts sorted by "alpha" and new posts sorted
 * by time. Each list has its own cache and page counter, and the shared adapter shows whichever
 * type is selected. A header holds the two type buttons and a search entry; toggleStatusTypeButton
 * stores the choice in preferences, swaps the adapter data, and refreshes only when that cache is
 * empty. Refresh loads page 1 and replaces a cache, load-more appends the next page, and both drop
 * blocked posts. Follow info is fetched on start and after login, posted as a sticky event, and
 * used to draw an active-follower avatar strip unless the user hid it for this symbol.
 */
package com.sollenex.android.stock.stockdetail.subpage.status;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.search.StockStatusSearchActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockFollowersActivity;
import com.sollenex.android.stock.model.StockFollowInfo;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.wrapper.StockFollowItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 股票详情-帖子页
 */
public class SDPageStatusFragment extends BaseSDListStatusPage {
    /**
     * Per-type caches of loaded posts. Refresh clears and refills them, and load-more appends to
     * them and then calls refreshList on the adapter.
     */
    ArrayList<Status> hotList = new ArrayList<Status>();
    ArrayList<Status> newList = new ArrayList<Status>();
    /**
     * Selected type, read from preferences when the fragment is constructed, with "新帖" as the
     * default. Only "热帖" and "新帖" are branched on; any other value makes changeAdapterType set no
     * data.
     */
    String currentSelectedStatusType = PrivilegePreferences.getString(ThemeManager.getInstance().getContext(),
            "stock_status_selected_type", "新帖");

    Button hotButton;
    Button newButton;

    /**
     * Last page loaded for each type. refreshData resets the counter of the type it loaded to 1,
     * and only a successful load-more raises it.
     */
    private int hotPage = 1;
    private int newPage = 1;

    /**
     * Starts as an empty object so renderActiveFollowers has something to read before the first
     * fetch; requestFollowInfo replaces it with the fetched value.
     */
    private StockFollowInfo stockFollowInfo = new StockFollowInfo();

    public static SDPageStatusFragment getInstance(StockQuote stockQuote, TabPageController.TabTitle tabTitle) {
        SDPageStatusFragment fragment = new SDPageStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        bundle.putString("title", tabTitle.value);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onFirstShow() {
        // The saved type is applied first so refreshData below uses its sort. The toggle also
        // refreshes when that type's cache is empty, so the first show can send two page-1
        // requests.
        toggleStatusTypeButton(currentSelectedStatusType);
        refreshData();
    }

    @Override
    public void initView() {
        super.initView();

        // Inflated against the list view without attaching it, so it gets layout params from that
        // parent before the adapter adds it as a header.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_status_type, listView, false);
        mStatusListAdapter.addHeaderView(headerView);
        ensureStatusTypeView(headerView);

        mStatusListAdapter.setEnableLoadMore(true);
        mStatusListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The type is captured at request time so the response is filed under the type
                // that was asked for, even if the user switches tabs before it arrives.
                final String statusType = currentSelectedStatusType;
                String sort = "热帖".equals(statusType) ? "alpha" : "time";
                // Example: with the hot tab selected and hotPage at 2, this asks for page 3 sorted
                // by "alpha".
                int pageIndex = "热帖".equals(statusType) ? hotPage : newPage;
                ApiSession.getOrCreateInstance();
                // getLatestStatusId sends the id of the last post the adapter holds, or -1 when it
                // holds none.
                ApiSession.getHttpClient().fetchStockStatuses(null, stockQuote.symbol, "all",
                        pageIndex + 1, 10, getLatestStatusId(), sort, false,
                        new HttpCallback<ArrayList<Status>>() {
                            @Override
                            public void onResponse(ArrayList<Status> list) {
                                mStatusListAdapter.loadMoreComplete();
                                // Blocked posts are removed before appending, so a page can add
                                // fewer than ten rows.
                                filterStatus(list);

                                if ("热帖".equals(statusType)) {
                                    hotList.addAll(list);
                                    hotPage++;
                                } else {
                                    newList.addAll(list);
                                    newPage++;
                                }
                                mStatusListAdapter.refreshList();
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException exception) {
                                mStatusListAdapter.loadMoreComplete();
                            }
                        });
                EventTracker.track(getSNBEvent(1600, 126));
            }
        }, listView);

        addSubscription(rx.android.content.ContentObservable
                .fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        // A login broadcast fetches the follow info again, which also redraws the
                        // follower strip.
                        requestFollowInfo();
                    }
                }));

        addSubscription(rx.android.content.ContentObservable
                .fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.STOCK_SHOW_HOT_STATUS"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        // The click runs the same handler as a tap, which returns early if hot is
                        // already selected. The list then scrolls to the top either way.
                        if (hotButton != null) {
                            hotButton.performClick();
                            scrollToTop();
                        }
                    }
                }));

        requestFollowInfo();
    }

    /**
     * Removes blocked posts in place through the iterator. Calling remove on the list inside a
     * for-each loop would throw ConcurrentModificationException.
     */
    private void filterStatus(ArrayList<Status> list) {
        Iterator<Status> iterator = list.iterator();
        while (iterator.hasNext()) {
            Status status = iterator.next();
            if (status.isBlocked()) {
                iterator.remove();
            }
        }
    }

    /**
     * Loads page 1 for the type selected at call time. The response refills that type's cache and
     * resets its page counter. It reaches the adapter only if the same type is still selected when
     * the response arrives. Errors are ignored, leaving the old list.
     */
    private void refreshData() {
        final String statusType = currentSelectedStatusType;
        String sort = "热帖".equals(statusType) ? "alpha" : "time";
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchStockStatuses(null, stockQuote.symbol, "all", 1, 10,
                getLatestStatusId(), sort, false, new HttpCallback<ArrayList<Status>>() {
                    @Override
                    public void onResponse(ArrayList<Status> list) {
                        filterStatus(list);
                        if ("热帖".equals(statusType)) {
                            hotList.clear();
                            hotList.addAll(list);
                            if (currentSelectedStatusType.equals(statusType)) {
                                mStatusListAdapter.setNewData(hotList);
                            }
                            hotPage = 1;
                        } else {
                            newList.clear();
                            newList.addAll(list);
                            if (currentSelectedStatusType.equals(statusType)) {
                                mStatusListAdapter.setNewData(newList);
                            }
                            newPage = 1;
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                    }
                });
    }

    private void requestFollowInfo() {
        ApiSession.getOrCreateInstance();
        // The request is bound to this fragment. On success the info is stored, posted to EventBus
        // as a sticky event so later subscribers also receive it, and the follower strip is drawn.
        ApiSession.getHttpClient().fetchStockFollowInfo(stockQuote.symbol, new HostBoundRequest<StockFollowInfo>(this) {

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }

            @Override
            public void onResponse(StockFollowInfo data) {
                stockFollowInfo = data;
                StockFollowItem item = new StockFollowItem(data, stockQuote.symbol);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(item);
                renderActiveFollowers();
            }
        });
    }

    private boolean hideActiveFollowers() {
        // Hidden symbols are kept in preferences as a JSON string array, with an empty array as
        // the default.
        String stockSymbolHidefollowersListStr = PrivilegePreferences.getString(getContext(), "hide_stock_active_follower_symbol_list", "[]");
        List<String> list = GsonUtil.getGson().fromJson(stockSymbolHidefollowersListStr, new TypeToken<List<String>>(){}.getType());
        return list.contains(stockQuote.symbol);
    }

    private void saveActiveFollowersState() {
        String stockSymbolListStr = PrivilegePreferences.getString(getContext(), "hide_stock_active_follower_symbol_list", "[]");
        // Reads the stored array, adds this symbol only if it is absent so no duplicates build up,
        // and writes the array back.
        List<String> list = GsonUtil.getGson().fromJson(stockSymbolListStr, new TypeToken<List<String>>(){}.getType());
        if (!list.contains(stockQuote.symbol)) {
            list.add(stockQuote.symbol);
        }
        PrivilegePreferences.putString(getContext(), "hide_stock_active_follower_symbol_list", GsonUtil.getGson().toJson(list));
    }

    private void renderActiveFollowers() {
        // Returns early for a symbol the user chose to hide. Otherwise it shows the follower count
        // from stockFollowInfo and requests a batch of followers to draw.
        if (hideActiveFollowers()) {
            return;
        }
        ((TextView) findViewById(R.id.follower_count)).setText(String.format(Locale.CHINA, "%d 个活跃关注者", stockFollowInfo.followCount));
        getSnowBallClient().fetchStockFollowers(stockQuote.symbol, 0, 10, "all", new HostBoundRequest<ArrayList<User>>(this) {

            @Override
            public void onResponse(ArrayList<User> object) {
                renderFollowerProfileList(object);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }

    private void renderFollowerProfileList(ArrayList<User> userList) {
        // Returns early once the fragment has no context, since the response can arrive after it
        // is detached. The strip is shown only when at least ten users come back; fewer hides it.
        if (getContext() == null) {
            return;
        }
        if (userList.size() >= 10) {
            final View activeFollowerView = findViewById(R.id.active_follower);
            activeFollowerView.setVisibility(View.VISIBLE);
            activeFollowerView.findViewById(R.id.close_active_follower).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding is saved only on confirm. The dialog is not cancelable, so it closes
                    // only through its buttons.
                    new MaterialDialog.Builder(getContext())
                            .content("是否不再显示活跃讨论者？")
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    activeFollowerView.setVisibility(View.GONE);
                                    saveActiveFollowersState();
                                }
                            })
                            .cancelable(false)
                            .show();
                    TrackEvent trackEvent = getSNBEvent(1600, 121);
                    trackEvent.addProperty("symbol", stockQuote.symbol);
                    EventTracker.track(trackEvent);
                }
            });

            ViewGroup profileContainer = (ViewGroup) findViewById(R.id.profile_container);
            // Old avatars are removed first so that repeated renders, such as the one after login,
            // don't stack them.
            profileContainer.removeAllViews();
            profileContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), StockFollowersActivity.class);
                    intent.putExtra("extra_symbol", stockQuote.symbol);
                    intent.putExtra("extra_name", stockQuote.name);
                    startActivity(intent);

                    TrackEvent trackEvent = getSNBEvent(1600, 120);
                    trackEvent.addProperty("symbol", stockQuote.symbol);
                    EventTracker.track(trackEvent);
                }
            });

            // Example: on a 360dp-wide screen the container is 360 - 56 = 304dp, and 304 / 36 =
            // 8.44 floors to 8 avatar slots. The count is then capped at the number of users
            // returned.
            float profileWidth = DensityUtil.dp2px(36.0F);
            float profileContainerWidth = DensityUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(56.0F);
            int profileCount = (int) Math.floor(profileContainerWidth / profileWidth);
            if (profileCount > userList.size()) {
                profileCount = userList.size();
            }

            int profileIconWidth = (int) DensityUtil.dp2px(24.0F);
            // Each avatar is 24dp wide, and the rest of its slot becomes its right margin. In the
            // example above that is 304 / 8 - 24 = 38 - 24 = 14dp.
            int profileIconMargin = (int) Math.floor((profileContainerWidth / profileCount) - profileIconWidth);
            for (int i = 0; i < profileCount; i++) {
                User user = userList.get(i);
                ImageView iv = getUserProfileImageView(profileIconMargin, profileIconWidth, profileIconWidth);
                profileContainer.addView(iv);

                DisplayImageOptions option = ImageCacheUtil.getDefaultOptionsBuilder()
                        .showImageOnFail(R.drawable.profile_blue_30)
                        .showImageForEmptyUri(R.drawable.profile_blue_30)
                        .showImageOnLoading(R.drawable.profile_blue_30)
                        .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dp2px(24.0F)))
                        .build();
                ImageLoader.getInstance().displayImage(user.getProfileImageWidth_100(), iv, option, new ImageCacheUtil.ImageLoadListener());
            }

            // A final icon with no right margin, taken from a theme attribute, is added after the
            // avatars. It is outside the counted slots.
            ImageView iv = getUserProfileImageView(0, profileIconWidth, profileIconWidth);
            iv.setImageDrawable(ResourceUtils.getDrawableFromAttr(R.attr.attr_icon_user_more, getActivity()));
            profileContainer.addView(iv);


        } else {
            findViewById(R.id.active_follower).setVisibility(View.GONE);
        }
    }

    private ImageView getUserProfileImageView(int rightMargin, int width, int height) {
        // Sets LinearLayout params with a fixed 4dp top margin and the given right margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(0, (int) DensityUtil.dp2px(4.0F), rightMargin, 0);
        ImageView iv = new ImageView(getContext());
        iv.setLayoutParams(layoutParams);
        return iv;
    }

    private long getLatestStatusId() {
        // Returns the id of the last item in the adapter's data, which every fetch sends. Returns
        // -1 when the data is null or empty.
        List<Status> list = mStatusListAdapter.getData();
        if (list != null && list.size() > 0) {
            Status status = list.get(list.size() - 1);
            return status.getStatusId();
        }
        return -1L;
    }

    private void ensureStatusTypeView(View view) {
        hotButton = (Button) view.findViewById(R.id.status_type_hot);
        newButton = (Button) view.findViewById(R.id.status_type_new);
        hotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button that is already selected returns early, so nothing is
                // reloaded or tracked.
                if (v.isSelected()) {
                    return;
                }
                toggleStatusTypeButton("热帖");
            }
        });
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    return;
                }
                toggleStatusTypeButton("新帖");
            }
        });

        view.findViewById(R.id.search_stock_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen receives the current type and the stock symbol.
                Intent intent = new Intent(getContext(), StockStatusSearchActivity.class);
                intent.putExtra("extra_status_type", currentSelectedStatusType);
                intent.putExtra("extra_symbol", stockQuote.symbol);
                startActivity(intent);
            }
        });
    }

    private void toggleStatusTypeButton(String statusType) {
        currentSelectedStatusType = statusType;
        // The type is saved so the next instance starts on it. The matching button is then
        // selected, the list is swapped, and the tab name is logged.
        PrivilegePreferences.putString(getContext(), "stock_status_selected_type", statusType);
        hotButton.setSelected("热帖".equals(statusType));
        newButton.setSelected("新帖".equals(statusType));
        changeAdapterType(statusType);
        TrackEvent trackEvent = new TrackEvent(1600, 37);
        trackEvent.addProperty("tab_name", statusType);
        EventTracker.track(trackEvent);
    }

    private void changeAdapterType(String statusType) {
        // Shows the cached list for the type and fetches page 1 only when that cache is empty. The
        // context tag joins a fixed prefix with the type.
        if ("新帖".equals(statusType)) {
            mStatusListAdapter.setNewData(newList);
            if (newList.size() == 0) {
                refreshData();
            }
        } else if ("热帖".equals(statusType)) {
            mStatusListAdapter.setNewData(hotList);
            if (hotList.size() == 0) {
                refreshData();
            }
        }
        mStatusListAdapter.setFromContextTag("StockDetailFragment" + statusType);
    }
}
