/*
 * Hosts the public timeline home screen: a collapsing app bar with a search box, a profile icon,
 * configurable shortcut buttons and a quick-action popup, above a ViewPager of category timeline
 * pages. onCreate registers five local broadcast receivers, which onDestroy removes, and starts a
 * repeating timer through a weak message handler. onCreateView inflates and binds the layout once
 * and reuses it, and onViewCreated then builds the header buttons, the pager, the user icon and
 * the search hint. The inner pager adapter records each page fragment it creates in itemFragments
 * and hands it the shared handler, so refreshes, app bar state and activity results reach the page
 * at currentPosition. The timer handler turns delayed messages into broadcasts or changes to the
 * quick-add tip.
 */
package com.sollenex.android.publictimeline.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.AppDataRefresher;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.base.util.MessageReceiver;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.StatusBarUtil2;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.GeneralNoticeActivity;
import com.sollenex.android.common.InterestedActivity;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.MyProfileActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.EnterButton;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.model.SearchTodayHots;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.community.FindPeopleActivity;
import com.sollenex.android.community.TimelineMenuActivity;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.CreateCubeActivity;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.ui.view.AppBarStateChangeListener;
import com.sollenex.android.publictimeline.ui.view.FixAppBarLayoutBehavior;
import com.sollenex.android.stockchart.view.PopupWindowWithMask;
import com.sollenex.android.v2.base.api.UserStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public class PublicTimelineFragmentV2 extends BaseFragment implements BaseFragment.RefreshListener {

    /**
     * The three request codes must stay distinct, because onActivityResult switches on them to
     * decide what to refresh.
     */
    public static final int EXTRA_QUICK_FOLLOW_STOCK = 3;
    private static final int REQUEST_NOTICE_CODE = 4;
    private static final int REQUEST_SEARCH_TODAY_HOTS = 5;
    private static final long dayMillis = 24 * 60 * 60 * 1000;

    /**
     * The inflated root is cached across view recreation, so onCreateView returns the same tree
     * instead of inflating a new one.
     */
    private View container;
    private PrivacyAgreementDialogManager privacyAgreementDialogManager;
    @BindView(R.id.unread_count)
    ImageView unReadCount;
    @BindView(R.id.tv_search)
    TextView searchText;
    @BindView(R.id.divider)
    View viewDivider;
    @BindView(R.id.iv_add_stock)
    ImageView ivAddStock;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.public_timeline_actionbar)
    View actionBar;
    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.user_profile_icon)
    ImageView userProfileIcon;
    @BindView(R.id.indicator)
    TabPageIndicator indicator;
    private PublicTimelinePagerAdapter timelinePagerAdapter;
    @BindView(R.id.layout_quick_add)
    LinearLayout layoutQuickAdd;
    @BindView(R.id.public_timeline_header_container)
    LinearLayout headerContainer;
    /**
     * Options for the header button icons: a default logo is shown while loading, on failure and
     * for an empty URL.
     */
    private DisplayImageOptions imageOptions = ImageCacheUtil.createOptionsBuilder()
            .showImageOnFail(R.drawable.common_defaultimage_logo)
            .showImageForEmptyUri(R.drawable.common_defaultimage_logo)
            .showImageOnLoading(R.drawable.common_defaultimage_logo)
            .build();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageCacheUtil.LoadingListener imageListener = new ImageCacheUtil.LoadingListener();
    boolean isButtonsAddedContainer = false;
    /**
     * Has one slot per category and is sized in initViewPager, then filled by the adapter's
     * instantiateItem. A slot stays null until its page is first created, which is why callers go
     * through isItemFragmentLegal.
     */
    private PublicTimelineItemFragmentV2[] itemFragments;
    /**
     * Index of the page treated as current. The page listener updates it, and it is reset to 0
     * after a successful quick follow.
     */
    private int currentPosition = 0;
    private List<PublicTimelineCategory> categories = new ArrayList<>();
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.main_content)
    CoordinatorLayout mainContent;
    /**
     * Holds the last app bar state so newly created pages can start in the state the bar is
     * already in.
     */
    private AppBarStateChangeListener.State appBarState = AppBarStateChangeListener.State.EXPANDED;
    private PopWindowHolder popWindowHolder;
    @BindView(R.id.quick_action)
    FrameLayout adIcon;
    @BindView(R.id.quick_action_sign)
    ImageView quickActionSign;
    /**
     * Shared with every page fragment, so messages the pages post are handled by timerHandler.
     */
    private WeakMessageHandler msgWeakDispatcher;
    /**
     * True between onResume and onStop. The delayed notice task opens the notice only while this
     * is true and then clears it, so the notice opens at most once per resume.
     */
    private boolean isShowNotice;

    @OnClick(2131300668)
    void onUserProfileContainer() {
        startActivity(new Intent(getContext(), MyProfileActivity.class));
        // Opening the profile is tracked as a page event of this fragment.
        EventTracker.trackEvent(getSNBEvent(1100, 1));
    }

    @OnClick(2131297596)
    void onHomeSearch() {
        Intent intent = new Intent(getContext(), USearchActivity.class);
        intent.putExtra("extra_from_page", "ptl");
        // The result comes back under REQUEST_SEARCH_TODAY_HOTS, which makes onActivityResult
        // update the search box.
        startActivityForResult(intent, REQUEST_SEARCH_TODAY_HOTS, R.anim.pop_in, R.anim.default_fade_out);
    }

    @OnClick(2131296357)
    void onActionMessage() {
        // The message center belongs to MainActivity, so under any other host activity the tap
        // does nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openMessageCenter();
        }
    }

    @OnClick(2131298784)
    void onQuickAction() {
        if (popWindowHolder != null) {
            // Toggling opens the popup when it is hidden and closes it when it is shown.
            popWindowHolder.togglePopWindow();
        }
        // When the "enable_home_friend" privilege is on, the add-friend entry is hidden. Otherwise
        // its left icon depends on two things: whether the find-friend item has been used yet, and
        // the theme. For example, a first visit in day mode gives icon_im_newtalk_add_first.
        if (PrivilegePreferences.getBoolean(getContext(), "enable_home_friend", false)) {
            popWindowHolder.itemAddFriend.setVisibility(View.GONE);
        } else {
            Drawable detailPicDrawable;
            if (PreferenceHelper.getBoolean("find_friend_item_first", true, getContext())) {
                detailPicDrawable = ResourceUtils.getDrawable(ThemeManager.getInstance().isNightMode() ? R.drawable.icon_im_newtalk_add_night_first : R.drawable.icon_im_newtalk_add_first);
            } else {
                detailPicDrawable = ResourceUtils.getDrawable(ThemeManager.getInstance().isNightMode() ? R.drawable.icon_im_newtalk_add_timeline_night : R.drawable.icon_im_newtalk_add);
            }
            // setCompoundDrawables draws nothing without bounds, so bounds are set explicitly:
            // intrinsic width by minimum height.
            detailPicDrawable.setBounds(0, 0, detailPicDrawable.getIntrinsicWidth(), detailPicDrawable.getMinimumHeight());
            popWindowHolder.itemAddFriend.setCompoundDrawables(detailPicDrawable, null, null, null);
            popWindowHolder.itemAddFriend.setVisibility(View.VISIBLE);
        }

        // Clearing "quick_action_first" and then calling setQuickActionSign hides the sign once
        // the popup has been opened.
        PreferenceHelper.putBoolean("quick_action_first", false, getContext());
        setQuickActionSign();

        EventTracker.track(1100, 49);
    }

    public static PublicTimelineFragmentV2 newInstance() {
        return new PublicTimelineFragmentV2();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageInfo(1100, null, null);

        privacyAgreementDialogManager = new PrivacyAgreementDialogManager(getContext());
        // All five receivers are registered with the application's LocalBroadcastManager here and
        // unregistered in onDestroy, so they last for the fragment's whole lifetime, including
        // times when its view is absent.
        IntentFilter headerButtonFilter = new IntentFilter("intent_action_enter_button_config_updated");
        IntentFilter userInfoChangeFilter = new IntentFilter("com.sollenex.android.user.UPDATE_USER_INFO");
        IntentFilter mSearchTextStatusChangeFilter = new IntentFilter("action_search_text_status_changed");
        IntentFilter mPrivacyAgreementFilter = new IntentFilter("com.xieqiu.android.action.privacyAgreementDialog.Show");
        IntentFilter generateNoticeFilter = new IntentFilter("extra_generate_notice");
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(enterButtonUpdateReceiver, headerButtonFilter);
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(mUserInfoChangeReceiver, userInfoChangeFilter);
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(mSearchTextStatusChangeReceiver, mSearchTextStatusChangeFilter);
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(mPrivacyAgreementReceiver, mPrivacyAgreementFilter);
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(generateNoticeReceiver, generateNoticeFilter);

        enableLogTimeOnActivity(1001);
        // The handler forwards to timerHandler. resetTimerMark then starts the first four-minute
        // cycle, which timerHandler keeps renewing.
        msgWeakDispatcher = new WeakMessageHandler<>(timerHandler);
        resetTimerMark();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and binding happen only the first time. On later calls, a cached view still
        // attached to an old parent is detached first, because a view that already has a parent
        // cannot be added again.
        if (this.container == null) {
            this.container = inflater.inflate(R.layout.fragment_cmy_public_timeline_v2, container, false);
            ButterKnife.bind(this, this.container);
            // Built after binding, because its constructor needs the activity and the adIcon
            // anchor set up. It is built once, together with the cached view.
            popWindowHolder = new PopWindowHolder();
            ViewGroup.LayoutParams layoutParams = actionBar.getLayoutParams();
            // The bar grows by the status bar height and is padded by that same amount, so its
            // content sits below the status bar. For example, 24 plus 56 gives a height of 80,
            // with the content starting at 24.
            layoutParams.height = StatusBarUtil2.getStatusBarHeight(getContext()) + DensityUtil.getActionBarHeight(getContext());
            actionBar.setLayoutParams(layoutParams);
            actionBar.setPadding(0, StatusBarUtil2.getStatusBarHeight(getContext()), 0, 0);
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            lp.setBehavior(new FixAppBarLayoutBehavior());

            // Each change of the app bar offset that changes its state goes to notifyAppBarState,
            // which forwards it to the pages and recolors the tab indicator.
            appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, State state) {
                    notifyAppBarState(state);
                }
            });
        } else if (this.container.getParent() != null) {
            ((ViewGroup) this.container.getParent()).removeView(this.container);
        }

        return this.container;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs every time the view is attached, so the header, the pager and the icon are
        // rebuilt even when onCreateView returned the cached view.
        reloadHeaderButtons();
        initViewPager();
        reloadLogonState();

        privacyAgreementDialogManager.checkPrivacyAgreement();
        setSearchDefault();
    }

    private void setSearchDefault() {
        List<SearchTodayHots> todayHots = getStoreTodayHots();
        // Falls back to the generic hint when no hot words are stored or the stored list is empty;
        // otherwise the first entry's title becomes the text.
        if (todayHots == null || todayHots.size() == 0) {
            searchText.setText(getString(R.string.search_input_hint));
        } else {
            searchText.setText(todayHots.get(0).getTitle());
        }
    }

    private List<SearchTodayHots> getStoreTodayHots() {
        // The list is stored as JSON under "search_today_hots". A missing or empty value gives
        // null, which callers must handle.
        String json = PreferenceHelper.getString("search_today_hots", "", getContext());
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<SearchTodayHots>>() {
            }.getType());
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before showGeneralNotice runs, so the delayed task sees true.
        isShowNotice = true;
        if (AppDataRefresher.getInstance().shouldShowNotice("index")) {
            showGeneralNotice();
        }

        // The quick-add banner follows the "show_tip" privilege, which is read again on every
        // resume.
        displayQuickAddStockATag(PrivilegePreferences.getBoolean(getContext(), "show_tip", false));
        EventTracker.trackEvent(new TrackEvent(1001, 8));
    }

    @Override
    public void onStop() {
        super.onStop();
        isShowNotice = false;
    }

    public void reloadUserIcon(@NonNull User user) {
        // These options are built on each call because the profile icon uses a rounded displayer
        // with a 35dp radius, unlike the shared imageOptions.
        DisplayImageOptions options = ImageCacheUtil.createOptionsBuilder()
                .showImageOnFail(R.drawable.profile_blue_30)
                .showImageForEmptyUri(R.drawable.profile_blue_30)
                .showImageOnLoading(R.drawable.profile_blue_30)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dp2px(35)))
                .build();
        String url = user.getProfileImageWidth_100();
        imageLoader.displayImage(url, userProfileIcon, options, imageListener);
    }

    public void reloadHeaderButtons() {
        // The quick-action sign is refreshed even when the checks below return early.
        setQuickActionSign();

        String enerButtonConfigJson = PrivilegePreferences.getString(getContext(), "enter_button_config", null);
        // Returns before touching any view when there is no context, no header or no stored
        // config; the header then keeps whatever it showed before.
        if (getContext() == null || headerContainer == null || TextUtils.isEmpty(enerButtonConfigJson)) {
            return;
        }
        headerContainer.setVisibility(View.VISIBLE);
        LinearLayout buttonContainer = headerContainer.findViewById(R.id.buttons_container);
        // Clearing first makes repeated calls, one for each config broadcast, replace the buttons
        // instead of adding to them.
        buttonContainer.removeAllViews();
        buttonContainer.setVisibility(View.VISIBLE);
        Type enterButtonListType = new TypeToken<ArrayList<EnterButton>>() {
        }.getType();
        String enterButtonConfigJson = enerButtonConfigJson;
        List<EnterButton> enterButtons = GsonUtil.getGson().fromJson(enterButtonConfigJson, enterButtonListType);
        // Weight 1 splits the container equally among the buttons.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // At most five buttons are shown: seven configured entries give five, two give two.
        int readyCount = Math.min(enterButtons.size(), 5);
        for (int i = 0; i < readyCount; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cmy_discover_header_button, null);
            view.setLayoutParams(buttonLayoutParams);
            setIconAndTitle(enterButtons.get(i), view);
            buttonContainer.addView(view);
        }
        isButtonsAddedContainer = true;
    }

    private void setIconAndTitle(final EnterButton button, View headerButton) {
        TextView textView = headerButton.findViewById(R.id.button_text);
        textView.setText(button.getButtonName());
        ImageView icon = headerButton.findViewById(R.id.button_icon);
        // In night mode the dark 3x image link is used.
        String url = ThemeManager.getInstance().isNightMode() ? button.getImageLink_3x_dark() : button.getImageLink_3x();
        imageLoader.displayImage(url, icon, imageOptions, imageListener);
        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.open(button.getTargetUrl(), getContext());
                TrackEvent event = getSNBEvent(1100, 4);
                event.addProperty("nav_name", button.getButtonName());
                EventTracker.trackEvent(event);
            }
        });
    }

    /**
     * Fires when the enter button config changes and rebuilds the header from the stored JSON.
     */
    private BroadcastReceiver enterButtonUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadHeaderButtons();
        }
    };

    private BroadcastReceiver mUserInfoChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The icon reloads only when the broadcast carries a User parcelable under "user_key".
            User currentUser = null;
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                currentUser = bundle.getParcelable("user_key");
            }
            if (currentUser != null) {
                reloadUserIcon(currentUser);
            }
        }
    };

    private void notifyAppBarState(AppBarStateChangeListener.State state) {
        appBarState = state;
        // The state is recorded even before the pager exists, so pages created later still start
        // with it.
        if (itemFragments == null) return;
        for (int i = 0; i < itemFragments.length; ++i) {
            if (itemFragments[i] != null) {
                itemFragments[i].onAppBarStateChange(state);
            }
        }

        // The indicator uses the nav color when collapsed and the background color when expanded;
        // any other state leaves it unchanged.
        if (getActivity() != null) {
            if (state == AppBarStateChangeListener.State.COLLAPSED) {
                indicator.setTextBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_nav_color, getActivity()));
            } else if (state == AppBarStateChangeListener.State.EXPANDED) {
                indicator.setTextBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_bg_color, getActivity()));
            }
        }

    }

    private BroadcastReceiver mSearchTextStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver outlives the view, so searchText may not be bound yet when a broadcast
            // arrives.
            if (intent == null || searchText == null) {
                return;
            }
            boolean extraSearchTextExist = intent.getBooleanExtra("extra_search_text_exist", false);
            String extraSearchText = intent.getStringExtra("extra_search_text");
            // Both the flag and non-empty text are required; otherwise the default hint is
            // restored.
            if (extraSearchTextExist && !TextUtils.isEmpty(extraSearchText)) {
                searchText.setText(extraSearchText);
            } else {
                setSearchDefault();
            }
        }
    };
    private BroadcastReceiver mPrivacyAgreementReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            privacyAgreementDialogManager.showPrivacyDialog();
        }
    };
    private BroadcastReceiver generateNoticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showGeneralNotice();
        }
    };

    public void initViewPager() {
        categories.clear();
        // The category list comes from a privilege preference, with a built-in JSON list of eight
        // categories as the default.
        String categoryStr = PrivilegePreferences.getString(getContext(), "public_timeline_config_v9.5", "[{\"category\":200,\"column\":\"\u5934\u6761\",\"en\":\"personal_recommend\"},{\"category\":6,\"column\":\"\u76f4\u64ad\",\"en\":\"livenews\"},{\"category\":111,\"column\":\"\u623f\u4ea7\",\"en\":\"property\"},{\"category\":102,\"column\":\"\u6e2f\u80a1\",\"en\":\"hk\"},{\"category\":104,\"column\":\"\u57fa\u91d1\",\"en\":\"financial_management\"},{\"category\":101,\"column\":\"\u7f8e\u80a1\",\"en\":\"us\"},{\"category\":110,\"column\":\"\u4fdd\u9669\",\"en\":\"insurance\"},{\"category\":105,\"column\":\"\u6caa\u6df1\",\"en\":\"cn\"}]");
        categories = GsonUtil.getGson().fromJson(categoryStr, new TypeToken<ArrayList<PublicTimelineCategory>>() {
        }.getType());
        // The stored config is replaced by the built-in list when it does not parse, has fewer
        // than four entries, or its second entry's category is not 6. For example, a stored list
        // whose second category is 200 is discarded.
        if (categories == null || categories.size() < 4 || categories.get(1).getCategory() != 6) {
            categoryStr = "[{\"category\":200,\"column\":\"\u5934\u6761\",\"en\":\"personal_recommend\"},{\"category\":6,\"column\":\"\u76f4\u64ad\",\"en\":\"livenews\"},{\"category\":111,\"column\":\"\u623f\u4ea7\",\"en\":\"property\"},{\"category\":102,\"column\":\"\u6e2f\u80a1\",\"en\":\"hk\"},{\"category\":104,\"column\":\"\u57fa\u91d1\",\"en\":\"financial_management\"},{\"category\":101,\"column\":\"\u7f8e\u80a1\",\"en\":\"us\"},{\"category\":110,\"column\":\"\u4fdd\u9669\",\"en\":\"insurance\"},{\"category\":105,\"column\":\"\u6caa\u6df1\",\"en\":\"cn\"}]";
            categories = GsonUtil.getGson().fromJson(categoryStr, new TypeToken<ArrayList<PublicTimelineCategory>>() {
            }.getType());
        }
        // getCount reads this array's length, so the array is recreated from the new categories
        // before the adapter is notified.
        itemFragments = new PublicTimelineItemFragmentV2[categories.size()];
        timelinePagerAdapter = new PublicTimelinePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(timelinePagerAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        indicator.setViewPager(viewPager);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        timelinePagerAdapter.notifyDataSetChanged();
    }

    // Schedules the unread reminder message four minutes from now, replacing any pending one
    public void resetTimerMark() {
        msgWeakDispatcher.removeMessages(100);
        Message msg = new Message();
        msg.what = 100;
        msgWeakDispatcher.sendMessageDelayed(msg, 4 * 60 * 1000);
    }

    public void displayQuickAddStockATag(final boolean show) {
        // Listeners are set again on every call. Closing hides the banner, clears "show_tip"
        // locally and tells the server; the server's reply is ignored.
        ivClose.setOnClickListener(v -> {
            layoutQuickAdd.setVisibility(View.GONE);
            PrivilegePreferences.putBoolean(getContext(), "show_tip", false);
            getSnowBallClient().closeTip("portfolio", new HttpCallback<Boolean>() {
                @Override
                public void onError(SNBFClientException exception) {
                }

                @Override
                public void onResponse(Boolean result) {
                }
            });
            EventTracker.track(1100, 58);
        });
        // The tap passes EXTRA_QUICK_FOLLOW_STOCK, the code onActivityResult checks, and does so
        // only when the context is an Activity.
        layoutQuickAdd.setOnClickListener(view -> {
            Context context = getContext();
            if (context instanceof Activity) {
                InterestedActivity.start((Activity) context, new ArrayList<>(), EXTRA_QUICK_FOLLOW_STOCK);
                EventTracker.track(1100, 57);
            }
        });
        // Icons are applied on every call, so the banner follows the current theme.
        if (ThemeManager.getInstance().isNightMode()) {
            ivAddStock.setImageResource(R.drawable.img_stock_add_night);
            ivClose.setImageResource(R.drawable.icon_close_night);
            viewDivider.setBackgroundResource(R.drawable.stock_shadow_bg_night);
        } else {
            ivAddStock.setImageResource(R.drawable.img_stock_add);
            ivClose.setImageResource(R.drawable.icon_close_day);
            viewDivider.setBackgroundResource(R.drawable.stock_shadow_bg);
        }
        layoutQuickAdd.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setQuickActionSign() {
        if (quickActionSign == null) {
            return;
        }
        // The sign is visible only while the popup has never been opened and the home friend
        // privilege is off.
        boolean quickActionFirst = PreferenceHelper.getBoolean("quick_action_first", true, getContext());
        boolean enableHomeFriend = PrivilegePreferences.getBoolean(getContext(), "enable_home_friend", false);
        quickActionSign.setVisibility(quickActionFirst && !enableHomeFriend ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshData() {
        // Only the page at currentPosition is refreshed, and only if it has been created.
        if (isItemFragmentLegal()) {
            itemFragments[currentPosition].refreshData();
        }
    }

    @Override
    public void onUserLogin() {
        reloadLogonState();
        refreshData();
    }

    private boolean isItemFragmentLegal() {
        // Checks that the array exists, that currentPosition is within it and that the slot is
        // filled.
        return itemFragments != null && itemFragments.length > currentPosition && itemFragments[currentPosition] != null;
    }

    private void reloadLogonState() {
        // Uses the user cached in UserStore when present; otherwise fetches it from the network.
        User user = UserStore.getInstance().findById(UserSession.getInstance().getUid());
        if (user != null) {
            reloadUserIcon(user);
        } else {
            requestLogonUserInfo();
        }
    }

    public void requestLogonUserInfo() {
        getSnowBallClient().fetchUser(UserSession.getInstance().getUid(), new HostBoundRequest<User>(this) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }

            @Override
            public void onResponse(User result) {
                // The fetched user is cached so later calls to reloadLogonState find it locally.
                UserStore.getInstance().saveUser(result);
                // The screen-name and new-registration flags are cleared only when both are set
                // and the fetched user has a non-empty screen name.
                if (UserSession.getInstance().needsScreenName() && UserSession.isNewRegistration() && result != null && !TextUtils.isEmpty(result.getScreenName())) {
                    UserSession.getInstance().setNeedsScreenName(false);
                    UserSession.getInstance().setNewRegistration(false);
                }

                // The icon reloads only when the result carries a default profile image URL.
                if (result != null && result.getProfileDefaultImageUrl() != null) {
                    reloadUserIcon(result);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EXTRA_QUICK_FOLLOW_STOCK:
                if (resultCode == Activity.RESULT_OK) {
                    // currentPosition is set directly, without waiting for the page listener, so
                    // refreshData targets page 0 at once.
                    viewPager.setCurrentItem(0);
                    currentPosition = 0;
                    refreshData();
                    layoutQuickAdd.setVisibility(View.GONE);
                }
                break;
            case REQUEST_NOTICE_CODE:
                refreshData();
                break;
            case REQUEST_SEARCH_TODAY_HOTS:
                setSearchInput();
                break;
        }
        // Every result, including the three codes handled above, is also passed on to the current
        // page.
        if (isItemFragmentLegal()) {
            itemFragments[currentPosition].onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 设置搜索框的内容
     */
    private void setSearchInput() {
        if (AppDataRefresher.getInstance().hasSearchHotWord()) {
            // A hot word, when present, is set as the hint and not as the text, using its "title"
            // field.
            searchText.setHint(JsonParser2.getStringOrNull(AppDataRefresher.getInstance().getSearchHotWord(), "title"));
        } else {
            setSearchDefault();
        }
    }

    /**
     * Pages come from itemFragments and categories by the same index, so the two must have the
     * same length.
     */
    class PublicTimelinePagerAdapter extends FragmentPagerAdapter {

        public PublicTimelinePagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // A cached fragment is returned as it is. A new one gets the current app bar state,
            // its category and the shared handler.
            if (itemFragments[position] != null) {
                return itemFragments[position];
            }
            PublicTimelineItemFragmentV2 fragment = PublicTimelineItemFragmentV2.newInstance(appBarState, categories.get(position));
            fragment.msgWeakDispatcher = msgWeakDispatcher;
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem may return a fragment that FragmentManager restored instead of
            // one from getItem, so the handler and category are assigned again here and the
            // fragment is stored in its slot.
            final PublicTimelineItemFragmentV2 itemFragment = (PublicTimelineItemFragmentV2) super.instantiateItem(container, position);
            itemFragment.msgWeakDispatcher = msgWeakDispatcher;
            itemFragment.category = categories.get(position);
            itemFragments[position] = itemFragment;

            return itemFragment;
        }

        @Override
        public int getCount() {
            return itemFragments != null ? itemFragments.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getColumn();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged,
            // so the pages are recreated after initViewPager rebuilds the lists.
            return POSITION_NONE;
        }
    }

    @Override
    public void onDestroy() {
        // Matches the five registrations in onCreate.
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(enterButtonUpdateReceiver);
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mUserInfoChangeReceiver);
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mSearchTextStatusChangeReceiver);
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mPrivacyAgreementReceiver);
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(generateNoticeReceiver);
        super.onDestroy();
    }

    public void updateUnread(String unreadCount) {
        DensityUtil.showUnreadCount(unreadCount, unReadCount);
    }

    /**
     * 是否显示通知公告
     */
    private void showGeneralNotice() {
        // Runs on the io worker after 2 seconds. Checking isShowNotice there skips the notice if
        // the fragment stopped in the meantime, and clearing it makes the notice open only once.
        ThreadUtils.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (isShowNotice) {
                    Log.e("TAG notice", "" + System.currentTimeMillis());
                    Intent intent = new Intent(getActivity(), GeneralNoticeActivity.class);
                    intent.putExtra("extra_notice_id", AppDataRefresher.getInstance().getNoticeId());
                    startActivityForResult(intent, REQUEST_NOTICE_CODE, R.anim.default_fade_in, R.anim.default_fade_out);
                    isShowNotice = false;
                }
            }
        }, 2, TimeUnit.SECONDS);
    }

    /**
     * Owns the quick-action popup. Each item handler first closes the popup through
     * togglePopWindow and then performs its action.
     */
    class PopWindowHolder {
        @BindView(R.id.item_add_friend)
        TextView itemAddFriend;
        @BindView(R.id.item_switch_mode)
        TextView itemSwitchNightMode;
        PopupWindowWithMask popupWindow;

        @OnClick(2131297832)
        void onPostStatus() {
            togglePopWindow();

            // Anonymous users are sent to the login screen instead of the post menu.
            if (UserSession.isAnonymous()) {
                UserSession.showLogin(getActivity());
                return;
            }

            Intent intent = new Intent(getContext(), TimelineMenuActivity.class);
            intent.putExtra("extra_source", "ptl");
            startActivity(intent, 0, 0);
            EventTracker.track(1100, 50);
        }

        @OnClick(2131297822)
        void onAddStock() {
            togglePopWindow();
            Intent searchIntent = new Intent(getContext(), USearchActivity.class);
            // Uses the same request code as the search box, so returning from this search also
            // updates the search hint.
            startActivityForResult(searchIntent, REQUEST_SEARCH_TODAY_HOTS, R.anim.pop_in, R.anim.default_fade_out);
            EventTracker.track(1100, 52);
        }

        @OnClick(2131297828)
        void onCreateCube() {
            togglePopWindow();

            if (UserSession.isAnonymous()) {
                UserSession.showLogin(getActivity());
                return;
            }

            // The server decides whether a cube may be created. On refusal its message is shown,
            // and on success CreateCubeActivity opens.
            getSnowBallClient().checkCreateCube(new HostBoundRequest<RequestResult>(PublicTimelineFragmentV2.this) {
                @Override
                public void onError(SNBFClientException exception) {
                    ToastUtil.showError(exception);
                }

                @Override
                public void onResponse(RequestResult result) {
                    if (result.isSuccess()) {
                        Intent intent = new Intent(PublicTimelineFragmentV2.this.getContext(), CreateCubeActivity.class);
                        PublicTimelineFragmentV2.this.startActivity(intent);
                    } else {
                        ToastUtil.showMessage(result.getMessage());
                    }
                }
            });
            EventTracker.track(1100, 51);
        }

        @OnClick(2131297834)
        void onSwitchMode() {
            final Context context = getContext();
            // Returns before toggling, so the popup is left alone when the fragment is detached.
            if (context == null) {
                return;
            }

            togglePopWindow();
            // The theme switch is requested by broadcast, and "is_theme_changed" records that it
            // happened.
            Intent intent = new Intent("INTENT_TIME_LINE_SWITCH_THEME");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            EventTracker.track(1100, 53);
            PrivilegePreferences.putBoolean(getContext(), "is_theme_changed", true);
        }

        @OnClick(2131297821)
        void addFriendClick() {
            togglePopWindow();
            Intent intent = new Intent(getContext(), FindPeopleActivity.class);
            startActivity(intent);
            // Clearing "find_friend_item_first" makes onQuickAction show the regular add-friend
            // icon from then on.
            PreferenceHelper.putBoolean("find_friend_item_first", false, getContext());
            EventTracker.track(1100, 62);
        }


        PopWindowHolder() {
            // Without an activity or an inflater, popupWindow stays null, the item fields stay
            // unbound and togglePopWindow does nothing.
            if (getActivity() == null) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return;
            }
            View contentView = inflater.inflate(R.layout.fragment_cmy_public_timeline_popwindow, null);
            popupWindow = new PopupWindowWithMask(getContext());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            Display display = getActivity().getWindowManager().getDefaultDisplay();

            if (display != null) {
                // The content is measured against the display size to find its width; if there is
                // no display, the popup width is left as is. The height wraps the content.
                contentView.measure(display.getWidth(), display.getHeight());
                int width = contentView.getMeasuredWidth();
                popupWindow.setWidth(width);
            }
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent background drawable is set, which PopupWindow needs on older platform
            // versions for outside touches to dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setContentView(contentView);
            ButterKnife.bind(this, contentView);

            // The label is chosen from the theme at construction time; the holder is built once,
            // together with the cached view.
            if (ThemeManager.getInstance().isNightMode()) {
                itemSwitchNightMode.setText("日间模式");
            } else {
                itemSwitchNightMode.setText("夜间模式");
            }
        }

        private void togglePopWindow() {
            if (popupWindow == null) {
                return;
            }
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {

                // showAsDropDown places the popup at the anchor's bottom-left plus this offset, so
                // its right edge lands 34dp right of the icon's left edge. For example, with a
                // width of 300px and 34dp equal to 102px, x is -198.
                int x = (int) (0 - popupWindow.getWidth() + DensityUtil.dp2px(34));
                popupWindow.showAsDropDown(adIcon, x, 0);
            }
        }

    }

    private MessageReceiver timerHandler = new MessageReceiver() {
        @Override
        public void handleMsg(Message msg) {
            Context context = getContext();
            // Returning here skips resetTimerMark, so the repeating cycle stops while the fragment
            // is detached.
            if (context == null) {
                return;
            }
            switch (msg.what) {
                // Messages 100 and 101 both broadcast the unread reminder, with true and false
                // respectively, and both restart the four-minute timer.
                case 100: {
                    Intent intent = new Intent("UPDATE_TIMELINE_UNREAD_REMIND");
                    intent.putExtra("EXTRA_TIMELINE_UNREAD_REMIND", true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    resetTimerMark();
                    break;
                }
                case 101: {
                    Intent intent = new Intent("UPDATE_TIMELINE_UNREAD_REMIND");
                    intent.putExtra("EXTRA_TIMELINE_UNREAD_REMIND", false);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    resetTimerMark();
                    break;
                }
                case 104: {
                    PublicTimelineCategory category = (PublicTimelineCategory) msg.obj;
                    // The animate message is rebroadcast only when the message's category is the
                    // same object as the current page's category; this is a reference comparison,
                    // not equality.
                    if (category == categories.get(currentPosition)) {
                        String message = msg.getData().getString("TIMER_HANDLER_MSG_ANIMATE_MESSAGE_PARAM_MESSAGE_STRING");
                        Intent intent = new Intent("INTENT_TIME_LINE_ANIMATE_MESSAGE");
                        intent.putExtra("EXTRA_TIME_LINE_ANIMATE_MESSAGE", message);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    break;
                }
                case 103:
                    // Message 103 carries a Boolean that is saved as "show_tip" and applied to the
                    // banner at once.
                    boolean showTip = (boolean) msg.obj;
                    PrivilegePreferences.putBoolean(getContext(), "show_tip", showTip);
                    displayQuickAddStockATag(showTip);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Both scrolling and selection update currentPosition.
            currentPosition = position;
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
