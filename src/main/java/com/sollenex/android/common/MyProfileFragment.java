/*
 * Shows the signed-in user's profile header and a sectioned menu in one ListView. onViewCreated
 * inflates the header, binds views, then builds the action bar, the user row, the unread badge and
 * the menu, and registers two local broadcast receivers that onDestroy removes. The menu comes
 * from JSON kept in PrivilegePreferences: initData parses it into items and sectionHeaderTitles,
 * and when the stored text is missing, loadProfileMenuConfig fetches it, stores it and renders
 * again. The user row first shows the copy held in UserStore, then the fetchUserInfo response,
 * which is saved back to the store. A day/night button flips a stored flag and restarts
 * MainActivity.
 */
package com.sollenex.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StatusBarUtil2;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.adapter.ProfileMenuGridAdapter;
import com.sollenex.android.common.model.ProfileMenuSection;
import com.sollenex.android.common.setting.NewSettingActivity;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.UserFollowingActivity;
import com.sollenex.android.community.UserListActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.CubeListActivity;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * getApplication, findViewById, getSnowBallClient, onBackPressed and dismissProgressDialog are not
 * defined in this class, so they come from BaseFragment or its ancestors.
 */
public class MyProfileFragment extends BaseFragment {
    public static final String TAG = "MyProfileFragment";
    /**
     * Holds the layout from onCreateView. The list view is looked up in it, and ButterKnife binds
     * against it.
     */
    private View rootView;
    @BindView(R.id.action_back)
    ViewGroup actionBack;
    @BindView(R.id.my_profile_action_bar)
    ViewGroup actionBar;
    @BindView(R.id.action_message)
    ViewGroup actionMessage;
    @BindView(R.id.message_icon)
    View messageIcon;
    @BindView(R.id.anonymous_user_info_row)
    ViewGroup anonymousUserRowLayout;
    @BindView(R.id.logon_user_info_row)
    ViewGroup logonUserRowLayout;
    @BindView(R.id.action_day)
    View actionDay;
    @BindView(R.id.action_night)
    View actionNight;
    @BindView(R.id.tv_login)
    TextView loginView;
    @BindView(R.id.bind_phone_tip)
    ViewGroup bindingPhoneLayout;
    @BindView(R.id.close_tip)
    View closeBindPhoneTip;
    @BindView(R.id.name_container)
    ViewGroup nameContainer;
    @BindView(R.id.screen_name)
    TextView screenName;
    @BindView(R.id.vImage)
    UserVerifiedIconsView verifyImage;
    @BindView(R.id.user_description)
    TextView userDescription;
    @BindView(R.id.profile_image)
    ImageView profileView;
    @BindView(R.id.status_count)
    TextView statusCount;
    @BindView(R.id.follower_count)
    TextView followerCount;
    @BindView(R.id.follow_count)
    TextView followCount;
    @BindView(R.id.cube_count)
    TextView cubeCount;
    /**
     * Holds the user shown in the header. It is set from the UserStore cache, the fetchUserInfo
     * response or the update broadcast. The count click handlers put it into their intents as it
     * stands.
     */
    private User logonUser;
    private long logonUserId;
    /**
     * Assigned in onViewCreated; renderProfileMenus calls setAdapter on it without a null check.
     */
    private ListView listView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching here as well would give the view a parent twice.
        rootView = inflater.inflate(R.layout.activity_cmy_my_profile, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        // Passing listView as the parent lets the header's root layout params be resolved, and
        // false leaves attaching to addHeaderView.
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.my_profile_header, listView, false);
        listView.addHeaderView(headerView);

        // Binding runs after addHeaderView, so lookups can reach views inside the header, because
        // ListView's view search also covers its header views.
        ButterKnife.bind(this, rootView);
        ensureActionBarUI();
        ensureUserInfoUI();
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        updateUnread((((MainActivity) getActivity()).getUnreadMessageText()));
        renderProfileMenus();

        // Each registration is paired with an unregisterReceiver call in onDestroy that uses the
        // same receiver object.
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(
                mUserInfoChangeReceiver,
                new IntentFilter("com.sollenex.android.user.UPDATE_USER_INFO"));

        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(
                loginReceiver,
                new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"));

    }

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so this
     * one must stay.
     */
    public MyProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment instance. ensureUserInfoUI and requestUserInfo ask UserSession
        // for the current id instead.
        logonUserId = UserSession.getInstance().getUserId();
    }

    /**
     * Sends the stored "profile_menu_config_updated" time, which is 0 if none was ever saved, with
     * the config name. On a first run the request therefore carries lastUpdate 0. Error responses
     * are ignored, and the menu stays as it was.
     */
    private void loadProfileMenuConfig() {
        long lastUpdate = PrivilegePreferences.getLong(getContext(), "profile_menu_config_updated", 0L);
        ApiSession
                .getHttpClient()
                .checkConfigUpdate("profile_menu_v11.5", lastUpdate, new HttpCallback<JsonObject>() {
                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                    }

                    @Override
                    public void onResponse(JsonObject json) {
                        if (json == null) return;
                        // When has_update is missing or false, nothing is stored. If the stored
                        // body is still empty, every later initData call fetches again.
                        if (json.has("has_update") && json.get("has_update").getAsBoolean()) {
                            // When has_update is true, "updated" and "content" must both be
                            // present: JsonObject.get returns null for a missing key, and the call
                            // made on that null throws.
                            long updated = json.get("updated").getAsLong();
                            // JsonElement.toString writes JSON text: the section list that
                            // initData reads starts with "[", an object with "{".
                            String content = json.get("content").toString();
                            // The content is stored before its time, and the next check sends this
                            // time as lastUpdate.
                            PrivilegePreferences.putString(getContext(), "profile_menu_config", content);
                            PrivilegePreferences.putLong(getContext(), "profile_menu_config_updated", updated);
                            initData();
                            renderProfileMenus();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on adapter having been created by renderProfileMenus in onViewCreated, which runs
        // before onResume.
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds one single-key map per section, keyed by the section index as a string. With two
     * sections: items is [{"0": list0}, {"1": list1}] and sectionHeaderTitles is {"0": title0,
     * "1": title1}.
     */
    List<Map<String, List<Object>>> items = new ArrayList<>();
    Map<String, String> sectionHeaderTitles = new HashMap<>();


    /**
     * Replaced by a new instance on every renderProfileMenus call.
     */
    ProfileMenuGridAdapter adapter;

    /**
     * Rebuilds items through initData, clears the previous adapter, then builds a fresh adapter
     * over the current items and titles.
     */
    private void renderProfileMenus() {
        initData();

        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // The method also runs from the delayed re-render and from the config fetch callback, when
        // the fragment may no longer be attached. It stops here in that case, with the old adapter
        // already cleared.
        if (getContext() == null) {
            return;
        }
        adapter = new ProfileMenuGridAdapter(getContext(), R.layout.grid_item, items, sectionHeaderTitles, NUMBER_OF_COLS, null);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs renderProfileMenus one second later on the main-thread worker, the thread where it
     * touches views.
     */
    private void reRenderProfileMenus() {
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                renderProfileMenus();
            }
        }, 1000L, TimeUnit.MILLISECONDS);
    }

    private static final int NUMBER_OF_COLS = 3;

    private void ensureActionBarUI() {
        ViewGroup.LayoutParams layoutParams = actionBar.getLayoutParams();
        // The bar grows by the status bar height, and the same amount is used as top padding, so
        // the content keeps the action bar height. For example, a status bar of 72 and an action
        // bar of 168 give a height of 240 with 72 on top.
        layoutParams.height = StatusBarUtil2.getStatusBarHeight(getContext()) + DensityUtil.getActionBarHeight(getContext());
        actionBar.setLayoutParams(layoutParams);
        actionBar.setPadding(0, StatusBarUtil2.getStatusBarHeight(getContext()), 0, 0);
        // Unlike the cast in onViewCreated, this handler does nothing when the host is not a
        // MainActivity.
        messageIcon.setOnClickListener(v -> {
            // go message list.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).openMessageList();
            }
        });


        // The back action stays bound and clickable in code but is hidden here.
        actionBack.setVisibility(View.GONE);

        // Only the button for the other theme is shown: night mode shows the day button. Both
        // buttons share one listener, which flips the stored value.
        if (ThemeManager.getInstance().isNightMode()) {
            actionDay.setVisibility(View.VISIBLE);
            actionNight.setVisibility(View.GONE);
        } else {
            actionDay.setVisibility(View.GONE);
            actionNight.setVisibility(View.VISIBLE);
        }

        actionDay.setOnClickListener(changeThemeOnClickListener);
        actionNight.setOnClickListener(changeThemeOnClickListener);

    }

    @OnClick(R.id.action_setting)
    public void actionSetting() {
        startActivity(new Intent(getContext(), NewSettingActivity.class));
    }

    @OnClick(R.id.action_back)
    public void actionBack() {
        onBackPressed();
    }

    /**
     * Anonymous users without a bound account read "profile_menu_config_anonymous", which is never
     * fetched here. Everyone else reads "profile_menu_config". If that is empty, a fetch starts
     * and items are left unchanged. Content starting with "{" also leaves them unchanged; any other
     * content is read as the list of sections, and empty content clears the menu.
     */
    private void initData() {
        String body = "";
        if (UserSession.getInstance().isAnonymous() && !UserSession.hasBoundAccount()) {
            body = PrivilegePreferences.getString(getContext(),"profile_menu_config_anonymous", "");
        } else {
            body = PrivilegePreferences.getString(getContext(),"profile_menu_config", "");
            if (TextUtils.isEmpty(body)) {
                loadProfileMenuConfig();
                return;
            }
        }
        if (body.startsWith("{")) { // json
            return;
        } else {
            sectionHeaderTitles = new HashMap<>();
            items = new ArrayList<>();
            List<ProfileMenuSection> sectionList = null;
            try {
                // A parse failure is logged and leaves sectionList null. The loop then adds
                // nothing, so the freshly cleared items and titles leave the menu empty.
                sectionList = GsonUtil.getGson().fromJson(body, new TypeToken<List<ProfileMenuSection>>() {
                }.getType());
            } catch (Exception e) {
                Logger2.errorThrowable(TAG, e);
            }
            // The section index keys both the title and the section's items, as in MyProfileActivity.
            for (int i = 0; sectionList != null && i < sectionList.size(); i++) {
                String key = String.valueOf(i);
                sectionHeaderTitles.put(key, sectionList.get(i).getSection());
                Map<String, List<Object>> itemMap = new HashMap<>();
                // Each section needs a non-null list, because new ArrayList on null throws
                // NullPointerException and ends the whole rebuild.
                itemMap.put(key, new ArrayList<Object>(sectionList.get(i).getList()));
                items.add(itemMap);
            }
        }
    }

    // Toggles night mode and restarts MainActivity to apply the theme.
    private View.OnClickListener changeThemeOnClickListener = v -> {
        // Returns when the fragment is detached, since every later step needs the activity.
        if (getActivity() == null) return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Any value other than 0 becomes 0 after the flip. For example, 0 becomes 1, 1 becomes 0,
        // and 2 becomes 0.
        int nightMode = preferences.getInt(ResourceUtils.getString(R.string.key_night_mode), 0);

        preferences.edit().putInt(ResourceUtils.getString(R.string.key_night_mode), nightMode == 0 ? 1 : 0).apply();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("extra_notification", 14);
        // Without FLAG_ACTIVITY_SINGLE_TOP, CLEAR_TOP finishes an existing MainActivity in the
        // task and creates a new one, which then starts under the newly stored theme.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
        // Called right after the switch, this replaces the default transition with a fade.
        getActivity().overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    };

    /**
     * Anonymous users without a bound account get the login row. Everyone else gets the user row:
     * first the bind-phone check, then the cached user shown at once, then a network refresh
     * through requestUserInfo.
     */
    private void ensureUserInfoUI() {
        if (UserSession.getInstance().isAnonymous() && !UserSession.hasBoundAccount()) {
            anonymousUserRowLayout.setVisibility(View.VISIBLE);
            logonUserRowLayout.setVisibility(View.GONE);

            // Otherwise the label keeps whatever text it already has.
            if (UserSession.needsProfileCompletion() && UserSession.getPendingProfile() != null)
                loginView.setText("完善资料");

            loginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSession.startLogin(getActivity());
                }
            });
        } else {
            logonUserRowLayout.setVisibility(View.VISIBLE);
            anonymousUserRowLayout.setVisibility(View.GONE);

            checkBindPhone();

            logonUser = UserStore.getInstance().findById(UserSession.getInstance().getUserId());
            setUserDetails();
            // Returns before requestUserInfo, which uses the client without checking it.
            if (getSnowBallClient() == null) return;
        }

        requestUserInfo();
    }

    /**
     * Both the tip tap and the close button set "key_binding_phone_reminder_canceled", so the tip
     * stays hidden on later checks. An error only shows a toast and leaves the tip's visibility as
     * it was.
     */
    private void checkBindPhone() {
        bindingPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), VerifyPhoneNumActivity.class);
                intent.putExtra("extra_verify_phone_intent", 3);
                startActivity(intent);
                PrivilegePreferences.putBoolean(MyProfileFragment.this.getContext(), "key_binding_phone_reminder_canceled", true);
                bindingPhoneLayout.setVisibility(View.GONE);
            }
        });

        closeBindPhoneTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindingPhoneLayout.setVisibility(View.GONE);
                PrivilegePreferences.putBoolean(MyProfileFragment.this.getContext(), "key_binding_phone_reminder_canceled", true);
            }
        });

        if (getSnowBallClient() == null) return;
        getSnowBallClient()
                .fetchAccountBindInfo(new HostBoundRequest<JsonObject>(this) {

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtil.showError(exception);
                    }

                    @Override
                    public void onResponse(JsonObject json) {
                        dismissProgressDialog();
                        // The tip shows only when the bind info lacks "telephone" and the reminder
                        // was never cancelled; in every other case it is hidden.
                        if (JsonParser2.isMissing(json, "telephone") && !PrivilegePreferences.getBoolean(MyProfileFragment.this.getContext(), "key_binding_phone_reminder_canceled", false)) {
                            bindingPhoneLayout.setVisibility(View.VISIBLE);
                        } else {
                            bindingPhoneLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * The condition reduces to "not anonymous, or has a bound account", the exact opposite of the
     * login-row test in ensureUserInfoUI. Calls from the anonymous branch therefore do nothing.
     */
    private void requestUserInfo() {
        if ((!UserSession.getInstance().isAnonymous())
                || (UserSession.getInstance().isAnonymous() && UserSession.hasBoundAccount())) {
            getSnowBallClient().fetchUserInfo(UserSession.getInstance().getUserId(), new HostBoundRequest<User>(this) {

                @Override
                public void onErrorResponse(SNBFClientException exception) {
                    ToastUtil.showError(exception);
                }

                @Override
                public void onResponse(User user) {
                    // Saving the user lets the next ensureUserInfoUI show it straight from
                    // UserStore.
                    UserStore.getInstance().saveUser(user);
                    logonUser = user;
                    setUserDetails();
                }
            });
        }
    }

    private void setUserDetails() {
        if (logonUser != null) {
            screenName.setText(logonUser.getScreenName());
            // Posting waits until after layout, when the measured widths are valid. For example, a
            // container of 300 and a name of 180 leave 120 as the icons' maximum width.
            screenName.post(new Runnable() {
                @Override
                public void run() {
                    verifyImage.setShowRealName(true);
                    int margin = nameContainer.getMeasuredWidth() - screenName.getMeasuredWidth();
                    verifyImage.setMaxWidth(margin - 0);
                    verifyImage.setVerifiedTypes(logonUser.getVerifiedFlags());
                }
            });

            userDescription.setText(logonUser.getDescription());

            // The same placeholder covers loading, failure and an empty URI. The corner radius of
            // 60 dp is converted to pixels.
            DisplayImageOptions options = ImageCacheUtil.newOptionsBuilder()
                    .showImageOnFail(R.drawable.profile_blue_90)
                    .showImageForEmptyUri(R.drawable.profile_blue_90)
                    .showImageOnLoading(R.drawable.profile_blue_90)
                    .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(60f))).build();
            ImageLoader.getInstance().displayImage(logonUser.getProfileImageWidth_100(), profileView, options, new SimpleImageLoadingListener());

            statusCount.setText(NumberFormatter.formatWan(logonUser.getStatusesCount()));
            followerCount.setText(NumberFormatter.formatWan(logonUser.getFollowersCount()));
            followCount.setText(NumberFormatter.formatWan(logonUser.getFriendsCount()));
            // Unlike the three counts above, the cube count is shown as a plain decimal, without
            // NumberFormatter.
            cubeCount.setText(String.valueOf(logonUser.getCubeCount()));
        }
    }


    /**
     * This handler and the three below are wired by MyProfileFragment_ViewBinding through
     * debounced listeners. Each opens a screen for logonUser and records a TrackEvent.
     */
    @OnClick(R.id.user_status)
    public void userStatus() {
        Intent intent = new Intent(getContext(), UserProfileActivity.class);
        intent.putExtra("extra_user", logonUser);
        startActivity(intent);
        EventTracker.track(new TrackEvent(3000, 7));
    }

    @OnClick(R.id.user_followers)
    public void userFollowers() {
        Intent intent = new Intent(getContext(), UserListActivity.class);
        intent.putExtra("extra_list_type", 2);
        intent.putExtra("extra_user", logonUser);
        startActivity(intent);
        EventTracker.track(new TrackEvent(3000, 9));
    }

    @OnClick(R.id.user_follows)
    public void userFollows() {
        Intent intent = new Intent(getContext(), UserFollowingActivity.class);
        intent.putExtra("extra_list_type", 1);
        intent.putExtra("extra_user", logonUser);
        startActivity(intent);
        EventTracker.track(new TrackEvent(3000, 8));
    }


    @OnClick(R.id.user_cubes)
    public void userCubes() {
        Intent intent = new Intent(getContext(), CubeListActivity.class);
        intent.putExtra("extra_user", logonUser);
        startActivity(intent);
        EventTracker.track(new TrackEvent(3000, 10));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mUserInfoChangeReceiver);
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(loginReceiver);
    }

    private BroadcastReceiver mUserInfoChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an intent with extras replaces logonUser, and getParcelable gives null when
            // "user_key" is absent. In the signed-in branch, ensureUserInfoUI then reassigns
            // logonUser from UserStore.
            if (intent != null && intent.getExtras() != null) {
                logonUser = intent.getExtras().getParcelable("user_key");
            }
            ensureUserInfoUI();
        }
    };
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After login, the session decides which rows show and which config key initData
            // reads, so both the rows and the menu are rebuilt.
            ensureUserInfoUI();
            reRenderProfileMenus();
        }

    };


    /**
     * Looks the badge up on every call, so it needs the view to exist. Callers outside
     * onViewCreated must run it only while the view is alive.
     */
    public void updateUnread(String msg) {
        ImageView unreadCount = (ImageView) findViewById(R.id.unread_count);
        DensityUtil.setUnreadCount(msg, unreadCount);
    }

}
