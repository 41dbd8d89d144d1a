/*
 * Shows the signed-in user's profile header, a sectioned menu list and a day/night toggle, or a
 * login prompt for anonymous users. onCreate binds the views. refreshUserInfo then fills the
 * header from the cached user in UserStore and requests a fresh copy. rebuildMenuAdapter parses
 * the menu JSON cached in PrivilegePreferences, and when the logged-in cache is empty it pulls the
 * menu from the server through fetchMenuConfig. While the screen is open, a user-info update
 * broadcast or a login broadcast reruns these refreshes. Toggling the theme writes the night-mode
 * preference and restarts the activity with a flag that changes back navigation.
 */
package com.sollenex.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.adapter.ProfileMenuGridAdapter;
import com.sollenex.android.common.model.ProfileMenuItem;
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

public class MyProfileActivity extends BaseActivity {

    public static final String TAG = "MyProfileActivity";

    @BindView(R.id.profile_image)
    ImageView profileView;

    @BindView(R.id.screen_name)
    TextView screenName;

    @BindView(R.id.vImage)
    UserVerifiedIconsView verifyImage;

    @BindView(R.id.user_description)
    TextView userDescription;

    @BindView(R.id.status_count)
    TextView statusCount;

    @BindView(R.id.follower_count)
    TextView followerCount;

    @BindView(R.id.follow_count)
    TextView followCount;

    @BindView(R.id.cube_count)
    TextView cubeCount;

    /**
     * Menu model handed to the adapter: one single-entry map per section, keyed by the section's
     * index as a string. loadMenuConfig replaces both this list and sectionTitles with new
     * objects, so the adapter must be rebuilt afterwards to see them.
     */
    List<Map<String, List<Object>>> menuSections = new ArrayList<>();
    /**
     * Maps a section index string to its section title, filled alongside menuSections with the
     * same keys.
     */
    Map<String, String> sectionTitles = new HashMap<>();
    ProfileMenuGridAdapter profileAdapter;
    private ListView listView;
    /**
     * User shown in the header and passed to the profile, list and cube screens. It stays null
     * until it is found in UserStore, fetched or received by broadcast; while it is null the
     * header keeps its layout defaults.
     */
    private User user;

    @BindView(R.id.anonymous_user_info_row)
    ViewGroup anonymousUserRowLayout;
    @BindView(R.id.logon_user_info_row)
    ViewGroup logonUserRowLayout;

    @BindView(R.id.bind_phone_tip)
    ViewGroup bindingPhoneLayout;
    @BindView(R.id.close_tip)
    View closeBindPhoneTip;

    @BindView(R.id.action_day)
    View actionDay;

    @BindView(R.id.action_night)
    View actionNight;

    @BindView(R.id.tv_login)
    TextView loginView;

    @BindView(R.id.name_container)
    ViewGroup nameContainer;

    private long userId;

    /**
     * Set when this instance was started by the theme toggle; it disables swipe-back and makes
     * back navigation return to MainActivity.
     */
    private boolean isThemeChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_cmy_my_profile);

        isThemeChanged = getIntent().getBooleanExtra("extra_is_theme_changed", false);
        if (isThemeChanged) {
            disableSwipeBack();
        }
        userId = UserSession.getInstance().getUserId();

        listView = (ListView) findViewById(R.id.list_view);
        // The header is inflated with the list as parent for its layout params but not attached,
        // then added as a list header. ButterKnife.bind runs after this so the header's ids, such
        // as the name and count views, can be found through the list.
        ViewGroup header = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.my_profile_header, listView,
                false);
        listView.addHeaderView(header);

        ButterKnife.bind(this);

        // These steps use bound fields, so they must follow bind; rebuildMenuAdapter also needs
        // listView to be assigned above.
        updateThemeButtons();

        refreshUserInfo();

        rebuildMenuAdapter();

        // Both receivers are registered on the application's LocalBroadcastManager and removed
        // again in onDestroy.
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(userInfoReceiver,
                new IntentFilter("com.sollenex.android.user.UPDATE_USER_INFO"));
        LocalBroadcastManager.getInstance(getApplication()).registerReceiver(loginReceiver,
                new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"));
    }

    /**
     * Asks the server whether the menu config changed since the stored timestamp, which is 0 when
     * none is stored. When has_update is true it caches the new content and timestamp, then
     * rebuilds the adapter, which reloads that cache. A null body, a missing or false has_update,
     * or an error leaves the current menu unchanged.
     */
    private void fetchMenuConfig() {
        final long updated = PrivilegePreferences.getLong(this, "profile_menu_config_updated", 0L);
        ApiSession.getHttpClient().getConfigUpdate("profile_menu_v11.5", updated, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject json) {
                if (json == null) {
                    return;
                }

                if (json.has("has_update")) {
                    boolean has_update = json.get("has_update").getAsBoolean();
                    if (has_update) {
                        long newUpdated = json.get("updated").getAsLong();
                        // toString serializes the JSON value, so an array stays parseable by
                        // loadMenuConfig, while an object is skipped there.
                        String content = json.get("content").toString();
                        PrivilegePreferences.putString(MyProfileActivity.this, "profile_menu_config", content);
                        PrivilegePreferences.putLong(MyProfileActivity.this, "profile_menu_config_updated", newUpdated);
                        loadMenuConfig();
                        rebuildMenuAdapter();
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on onCreate having run rebuildMenuAdapter, which always assigns profileAdapter.
        profileAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the cached config into fresh section collections and swaps in a new adapter built on
     * them. The old adapter is cleared first because it still holds the previous collections.
     */
    private void rebuildMenuAdapter() {
        loadMenuConfig();
        if (profileAdapter != null) {
            profileAdapter.clear();
            profileAdapter.notifyDataSetChanged();
        }
        profileAdapter = new ProfileMenuGridAdapter(this, R.layout.grid_item, menuSections, sectionTitles, 3, null);
        listView.setAdapter(profileAdapter);
        profileAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the menu on the main thread one second later; the login receiver uses this after
     * switching the header.
     */
    private void scheduleMenuRefresh() {
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                rebuildMenuAdapter();
            }
        }, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Shows only the button for the mode that is not active: in night mode the day button is
     * visible, otherwise the night button. Both buttons share one listener that flips the mode.
     */
    private void updateThemeButtons() {
        if (ThemeManager.getInstance().isNightMode()) {
            actionDay.setVisibility(View.VISIBLE);
            actionNight.setVisibility(View.GONE);
        } else {
            actionDay.setVisibility(View.GONE);
            actionNight.setVisibility(View.VISIBLE);
        }

        actionDay.setOnClickListener(themeToggleListener);
        actionNight.setOnClickListener(themeToggleListener);
    }

    private View.OnClickListener themeToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the stored night-mode int: 0 becomes 1, and 1 or any other value becomes 0.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyProfileActivity.this);
            int mode = prefs.getInt(ResourceUtils.getString(R.string.key_night_mode), 0);
            prefs.edit().putInt(ResourceUtils.getString(R.string.key_night_mode), mode == 0 ? 1 : 0).apply();

            // The restarted copy carries extra_is_theme_changed, so its onCreate disables
            // swipe-back and its back press routes to MainActivity.
            Intent intent = new Intent(MyProfileActivity.this, MyProfileActivity.class);
            intent.putExtra("extra_is_theme_changed", true);
            startActivity(intent);
            overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);

            // Finish this instance a second after the restarted one has been started
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    finish();
                }
            }, 1000, TimeUnit.MILLISECONDS);
        }
    };

    @OnClick(R.id.action_setting)
    public void actionSetting() {
        startActivity(new Intent(this, NewSettingActivity.class));
    }

    @OnClick(R.id.action_back)
    public void actionBack() {
        onBackPressed();
    }

    /**
     * Chooses the cache key by session state. Anonymous users without a login session read the
     * anonymous config; everyone else reads the logged-in config, and when it is empty the method
     * returns early after requesting it from the server. Parsed content replaces menuSections and
     * sectionTitles, while content that is an object, unparseable or empty keeps the current ones.
     */
    private void loadMenuConfig() {
        String content;
        if (UserSession.getInstance().isAnonymous() && !UserSession.hasLoginSession()) {
            // anonymous user.
            content = PrivilegePreferences.getString(this, "profile_menu_config_anonymous", "");
        } else {
            // load content from cache.
            content = PrivilegePreferences.getString(this, "profile_menu_config", "");
            // Trigger server pull menu config if content is empty
            if (TextUtils.isEmpty(content)) {
                fetchMenuConfig();
                return;
            }
        }

        // a JSON object is not a section list, keep the current menu
        if (content.startsWith("{")) {
            return;
        }

        List<ProfileMenuSection> sectionList;
        try {
            sectionList = GsonUtil.getGson().fromJson(content, new TypeToken<List<ProfileMenuSection>>() {
            }.getType());
        } catch (Exception e) {
            sectionList = null;
            Logger2.errorThrowable(TAG, e);
        }

        // Gson returns null for empty input, so empty content also lands here and keeps the current
        // menu, like a parse failure.
        if (sectionList == null) {
            // load menu config failed
            return;
        }

        sectionTitles = new HashMap();
        menuSections = new ArrayList();

        // Example: sections A with items x and y, and B with item z, give titles {"0": "A", "1":
        // "B"} and menuSections [{"0": [x, y]}, {"1": [z]}].
        for (int i = 0; i < sectionList.size(); i++) {
            ProfileMenuSection section = sectionList.get(i);
            String key = String.valueOf(i);
            sectionTitles.put(key, section.getSection());
            List<ProfileMenuItem> itemList = section.getList();
            List<Object> itemObjectList = new ArrayList<>();
            // Items are copied into a List<Object> to match the value type of the adapter's
            // section maps.
            for (ProfileMenuItem item : itemList) {
                itemObjectList.add(item);
            }
            Map<String, List<Object>> itemMap = new HashMap<>();
            itemMap.put(key, itemObjectList);
            menuSections.add(itemMap);
        }
    }

    /**
     * The logged-in branch runs for a non-anonymous user, or for an anonymous one that holds a
     * login session; fetchUserInfo repeats the same test. The other branch shows the login row
     * instead. Both branches end by calling fetchUserInfo, which only sends a request in the
     * logged-in case.
     */
    private void refreshUserInfo() {
        if (!UserSession.getInstance().isAnonymous()
                || (UserSession.getInstance().isAnonymous() && UserSession.hasLoginSession())) {
            anonymousUserRowLayout.setVisibility(View.GONE);
            logonUserRowLayout.setVisibility(View.VISIBLE);
            setupBindPhoneTip();
            // The cached user is looked up with the current id from the session, as in
            // fetchUserInfo.
            user = UserStore.getInstance().findById(UserSession.getInstance().getUserId());
            updateUserViews();

            logonUserRowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until a user with a screen name is known.
                    if (user == null || TextUtils.isEmpty(user.getScreenName())) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(MyProfileActivity.this, UserProfileActivity.class);
                    intent.putExtra("extra_user", user);
                    startActivity(intent);
                    EventTracker.track(new TrackEvent(3000, 11));
                }
            });

            // Without an HTTP service the fetch below is skipped, and the header keeps showing the
            // cached user.
            if (getHttpService() == null) {
                return;
            }
        } else {
            anonymousUserRowLayout.setVisibility(View.VISIBLE);
            logonUserRowLayout.setVisibility(View.GONE);

            // When a registration is pending and a pending account exists, the login label is
            // replaced with a prompt to finish the profile.
            if (UserSession.hasPendingRegistration() && UserSession.getPendingAccount() != null) {
                loginView.setText("完善资料");
            }

            loginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSession.startLogin(MyProfileActivity.this);
                }
            });
        }

        fetchUserInfo();
    }

    /**
     * Wires the phone-binding tip, then decides its visibility from the account info. Opening
     * verification and closing the tip both store the canceled flag, so the tip stays hidden on
     * later visits even if no phone is bound.
     */
    private void setupBindPhoneTip() {
        bindingPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyProfileActivity.this, VerifyPhoneNumActivity.class);
                intent.putExtra("extra_verify_phone_intent", 3);
                startActivity(intent);
                PrivilegePreferences.putBoolean(MyProfileActivity.this, "key_binding_phone_reminder_canceled",
                        true);
                bindingPhoneLayout.setVisibility(View.GONE);
            }
        });
        closeBindPhoneTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindingPhoneLayout.setVisibility(View.GONE);
                PrivilegePreferences.putBoolean(MyProfileActivity.this, "key_binding_phone_reminder_canceled",
                        true);
            }
        });

        if (getHttpService() == null) {
            return;
        }
        getHttpService().fetchAccountInfo(new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                dismissLoadingDialog();
                // The tip appears only when the account has no telephone and the reminder was
                // never canceled; otherwise it is hidden.
                if (JsonParser2.isMissing(jsonObject, "telephone")
                        && !PrivilegePreferences.getBoolean(MyProfileActivity.this,
                        "key_binding_phone_reminder_canceled", false)) {
                    bindingPhoneLayout.setVisibility(View.VISIBLE);
                } else {
                    bindingPhoneLayout.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Takes an updated user from the broadcast extras when present and caches it. It then reruns
     * refreshUserInfo, which reloads the header from UserStore and fetches the user again.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                // The user is saved to UserStore, which refreshUserInfo below reads in the
                // logged-in branch.
                user = intent.getExtras().getParcelable("user_key");
                if (user != null) {
                    UserStore.getInstance().saveUser(user);
                }
            }
           refreshUserInfo();
        }
    };

    /**
     * After login the header switches to the logged-in layout, and a second later the menu is
     * rebuilt from the logged-in cache.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserInfo();
            scheduleMenuRefresh();
        }
    };

    /**
     * Requests the current user by session id. On success the result is cached in UserStore,
     * becomes the activity's user and redraws the header; on error only a toast is shown, and the
     * header keeps what it shows.
     */
    private void fetchUserInfo() {
        if ((!UserSession.getInstance().isAnonymous())
                || (UserSession.getInstance().isAnonymous() && UserSession.hasLoginSession())) {
            getHttpService().fetchUser(UserSession.getInstance().getUserId(), new HostBoundRequest<User>(this) {

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    ToastUtil.showError(e);
                }

                @Override
                public void onResponse(User user) {
                    UserStore.getInstance().saveUser(user);
                    MyProfileActivity.this.user = user;
                    updateUserViews();
                }

            });
        }
    }

    private void updateUserViews() {
        if (user != null) {
            screenName.setText(user.getScreenName());
            // Posted so the name and its container are measured with the new text. The icons get
            // the width that is left, e.g. a 300 px container with a 200 px name leaves 100 px.
            screenName.post(new Runnable() {
                @Override
                public void run() {
                    verifyImage.setShowRealName(true);
                    int availableWidth = nameContainer.getMeasuredWidth() - screenName.getMeasuredWidth();
                    verifyImage.setMaxWidth(availableWidth);
                    verifyImage.setVerifiedTypes(user.getVerifiedFlags());
                }
            });
            userDescription.setText(user.getDescription());
            // The same placeholder image is used while loading, on failure and for an empty URL;
            // corners are rounded with a 60 dp radius converted to pixels.
            DisplayImageOptions options = ImageCacheUtil.newDisplayOptionsBuilder().showImageOnFail(R.drawable.profile_blue_90)
                    .showImageForEmptyUri(R.drawable.profile_blue_90).showImageOnLoading(R.drawable.profile_blue_90)
                    .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(60.0F))).build();
            ImageLoader.getInstance().displayImage(user.getProfileImageWidth_100(), profileView, options,
                    new SimpleImageLoadingListener());

            // Status, follower and following counts go through formatWan, while the cube count is
            // shown as a plain number.
            statusCount.setText(NumberFormatter.formatWan(user.getStatusesCount()));
            followerCount.setText(NumberFormatter.formatWan(user.getFollowersCount()));
            followCount.setText(NumberFormatter.formatWan(user.getFriendsCount()));
            cubeCount.setText(String.valueOf((user.getCubeCount())));
        }
    }

    /**
     * The header entries pass the current user, which may still be null, to their target screens
     * and record a tracking event.
     */
    @OnClick(R.id.user_status)
    public void userStatus() {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("extra_user", user);
        startActivity(intent);
        EventTracker.track(new TrackEvent(3000, 7));
    }

    @OnClick(R.id.user_followers)
    public void userFollowers() {
        Intent intent = new Intent(this, UserListActivity.class);
        intent.putExtra("extra_list_type", 2);
        intent.putExtra("extra_user", user);
        startActivity(intent);
        EventTracker.track(new TrackEvent(3000, 9));
    }

    @OnClick(R.id.user_follows)
    public void userFollows() {
        Intent intent = new Intent(this, UserFollowingActivity.class);
        intent.putExtra("extra_list_type", 1);
        intent.putExtra("extra_user", user);
        startActivity(intent);
        EventTracker.track(new TrackEvent(3000, 8));
    }

    @OnClick(R.id.user_cubes)
    public void userCubes() {
        Intent intent = new Intent(this, CubeListActivity.class);
        intent.putExtra("extra_user", user);
        startActivity(intent);
        EventTracker.track(new TrackEvent(3000, 10));
    }

    /**
     * After a theme restart, back brings MainActivity forward with CLEAR_TOP, which removes
     * activities above it, before finishing this one; otherwise it only finishes.
     */
    @Override
    public void onBackPressed() {
        if (isThemeChanged) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(userInfoReceiver);
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(loginReceiver);
    }

    /**
     * Uses the night style when night mode is on, and the base class theme otherwise.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
