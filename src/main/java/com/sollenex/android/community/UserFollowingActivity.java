/*
 * Shows what a user follows in two swipeable tabs: followed people and followed topics. onCreate
 * reads the user from the intent and finishes if there is none. It then wires a pager holding two
 * fragments to a tab indicator. On the signed-in user's own page, friendship groups are loaded,
 * and reselecting the first tab opens a dropdown of those groups. Choosing a group passes its id
 * to the people fragment and retitles that tab. A local broadcast reloads the groups, and each
 * page change adjusts the first tab's arrow at once and its underline after a 100 ms delayed post.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ManageGroupInfoActivity;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.community.fragment.FollowingTopicFragment;
import com.sollenex.android.community.fragment.FollowingUserFragment;
import com.sollenex.android.community.model.FriendshipGroup;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.view.PopupWindowWithMask;

import java.util.ArrayList;
import java.util.List;

import rx.android.content.ContentObservable;
import rx.functions.Action1;

public class UserFollowingActivity extends BaseActivity {
    /**
     * The user whose follows are listed, taken from the "extra_user" extra. Without it the
     * activity finishes before any view setup.
     */
    private User user;
    private ViewPageAdapter pageAdapter;
    /**
     * True when the shown user is the signed-in user. It gates the group dropdown and group
     * loading.
     */
    private boolean isSelf;
    /**
     * Its length also sets the page count and the pager's offscreen limit.
     */
    private String[] tabTitles = {"关注的人", "关注话题"};
    private Fragment[] fragments;
    /**
     * Id of the group highlighted in the popup and last sent to followingUserFragment. Starts at
     * 0, matching the 0L passed when the people fragment is created.
     */
    private int selectedGroupId = 0;
    /**
     * Filled only by loadFriendshipGroups and read when the popup opens. A reload replaces the
     * contents but does not change a popup that is already showing.
     */
    private List<FriendshipGroup> friendshipGroups = new ArrayList<>();
    /**
     * Created on the activity's thread, so the delayed underline updates run there.
     */
    private Handler handler = new Handler();
    /**
     * Reassigned in instantiateItem to the instance the pager actually hosts. That instance can
     * differ from the one made in onCreate when the fragment manager already holds one.
     */
    FollowingUserFragment followingUserFragment;

    @BindView(R.id.indicator)
    TabPageIndicator indicator;
    @BindView(R.id.pager)
    SwitchSwipeEnableViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_following);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            this.user = getIntent().getParcelableExtra("extra_user");
        }
        if (this.user == null) {
            finish();
            return;
        }
        // User ids are compared with ==, so getUserId is expected to return a primitive id.
        isSelf = this.user.getUserId() == UserSession.getInstance().getUserId();
        setTitle(isSelf ? "我的关注" : "ta的关注");

        setupViews();
        pageAdapter = new ViewPageAdapter(getSupportFragmentManager());
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        // Only the owner's page gets the reselect listener and loads groups. For other users the
        // list stays empty and reselecting does nothing.
        if (isSelf) {
            indicator.setOnTabReselectedListener(tabReselectListener);
            loadFriendshipGroups();
        }
        // The indicator builds its tabs from the pager's adapter, so the adapter must be set
        // first. ellipsizeFirstTabTitle runs afterwards because it needs the first tab's text
        // view.
        indicator.setViewPager(pager);
        ellipsizeFirstTabTitle();

        followingUserFragment = FollowingUserFragment.newInstance(this.user.getUserId(), 0L);
        fragments = new Fragment[]{
            followingUserFragment,
            FollowingTopicFragment.newInstance(this.user.getUserId())
        };
        // Each "USER_GROUP_UPDATED" local broadcast triggers a fresh group load, so group edits
        // made elsewhere, such as in ManageGroupInfoActivity, show up the next time the popup
        // opens. The subscription is registered through addSubscription.
        addSubscription(ContentObservable.fromLocalBroadcast(
            this,
            new IntentFilter("com.sollenex.android.action.USER_GROUP_UPDATED")).subscribe(
            new Action1() {
                @Override
                public void call(Object o) {
                    onGroupUpdated((Intent) o);
                }

                public void onGroupUpdated(Intent intent) {
                    loadFriendshipGroups();
                }
            }
        ));

        // 初始化指示器
        updateGroupArrow(0);
        // The delay gives the tab a chance to be measured. If it has not been,
        // updateIndicatorUnderline falls back to a screen-width estimate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateIndicatorUnderline(0);
            }
        }, 100);
    }

    /**
     * Keeps both tabs' fragments alive while the other tab is shown.
     */
    private void setupViews() {
        pager.setOffscreenPageLimit(tabTitles.length);
    }

    /**
     * Keeps a long group name, set as the first tab's title, on one line cut at the end. Returns
     * quietly if the indicator has no text view for tab 0.
     */
    private void ellipsizeFirstTabTitle() {
        TextView tv = indicator.getTabTextView(0);
        if (null == tv) {
            return;
        }
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Always works on tab 0's text view, whatever position is selected. It shows a down arrow with
     * 3 dp padding while tab 0 is selected and removes every compound drawable otherwise.
     */
    private void updateGroupArrow(int position) {
        TextView tv = this.indicator.getTabTextView(0);
        if (position == 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ResourceUtils.getDrawable(R.drawable.icon_discuss_arrow_down), null);
            tv.setCompoundDrawablePadding((int) DensityUtil.dpToPx(3));
        } else {
            tv.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 对指定索引TabView的下划线进行微调, 保证其在文本下方
     */
    private void updateIndicatorUnderline(int position) {
        // Only tab 0 is adjusted; other positions leave the underline as the indicator placed it.
        if (position == 0) {
            TextView tv = this.indicator.getTabTextView(0);
            View underline = indicator.getTabUnderline(0);
            // The underline is 20 dp wide and 3 dp high, left-aligned with the text view and
            // pinned to the tab's bottom with a 3 dp bottom margin.
            RelativeLayout.LayoutParams underlineParams = new RelativeLayout.LayoutParams(
                (int) DensityUtil.dpToPx(20),
                (int) DensityUtil.dpToPx(3)
            );
            underlineParams.addRule(RelativeLayout.ALIGN_LEFT, tv.getId());
            underlineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // The left margin is half of what is left of the tab width after subtracting the text
            // view's total right padding (which includes the arrow) and the underline width.
            // Example: tab 180 px, right padding 40 px, underline 60 px gives (180 − 40 − 60) / 2
            // = 40 px. If the text view is not measured yet, half the screen width stands in for
            // the tab width.
            int underlineLeft = 0;
            if (tv.getMeasuredWidth() == 0) {
                underlineLeft = (int) (((DensityUtil.getScreenWidth(this) / 2) - tv.getTotalPaddingRight() - DensityUtil.dpToPx(20)) / 2.0f);
            } else {
                underlineLeft = (int) (this.indicator.getTabView(0).getMeasuredWidth() - tv.getTotalPaddingRight() - DensityUtil.dpToPx(20)) / 2;
            }
            underlineParams.setMargins(
                underlineLeft,
                0,
                0,
                (int) DensityUtil.dpToPx(3)
            );
            underline.setLayoutParams(underlineParams);
        }
    }

    /**
     * On each selection, the arrow is updated at once and the underline after a 100 ms delay.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(final int position) {
            updateGroupArrow(position);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateIndicatorUnderline(position);
                }
            }, 100);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Reselecting tab 0 opens the group popup anchored on its text. The underline for tab 0 is
     * re-adjusted on any reselection.
     */
    private TabPageIndicator.OnTabReselectedListener tabReselectListener = new TabPageIndicator.OnTabReselectedListener() {

        @Override
        public void onTabReselected(int position) {
            if (position == 0) {
                showGroupPopup(indicator.getTabTextView(position));
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateIndicatorUnderline(0);
                }
            }, 100);
        }
    };

    /**
     * Builds one 44 dp popup row for a group and stores the group id in its tag. A tap parses that
     * tag back into selectedGroupId, recolors all rows, passes the id to the people fragment,
     * retitles tab 0 with the group name and closes the popup.
     */
    private TextView createGroupItemView(final FriendshipGroup group, final ViewGroup parent, final PopupWindow popup, final int index) {
        final TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(44)));
        textView.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getTheme()));
        textView.setTextSize(15);
        textView.setMaxLines(1);
        textView.setText(group.getName());
        textView.setGravity(Gravity.CENTER);
        textView.setTag(group.getId());
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding((int) DensityUtil.dpToPx(20), 0, (int) DensityUtil.dpToPx(20),0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    return;
                }
                selectedGroupId = Integer.valueOf(v.getTag().toString());
                updateGroupItemColors(parent);
                followingUserFragment.updateGroupId(selectedGroupId);
                indicator.setTabTitle(0, group.getName());
                popup.dismiss();
            }
        });
        return textView;
    }

    /**
     * Creates a 1 px full-width line in the theme's toolbar line color, with side margins of 20
     * applied through DensityUtil.setViewMargins. It is placed after each group row.
     */
    private View createDividerView() {
        View view = new View(this);
        int margin = 20;
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        view.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_toolbar_line_color, this));
        DensityUtil.setViewMargins(view, margin, 0, margin, 0);
        return view;
    }

    /**
     * Non-TextView children, which are the dividers, are skipped. Every row is first reset to the
     * default text color, and then the row whose tag equals selectedGroupId is painted blue. No
     * row is highlighted if no tag matches.
     */
    private void updateGroupItemColors(ViewGroup groupList) {
        for (int i = 0; i < groupList.getChildCount(); i++) {
            if (!(groupList.getChildAt(i) instanceof TextView)) {
                continue;
            }
            TextView textView = (TextView) groupList.getChildAt(i);
            textView.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getTheme()));
            if (Integer.valueOf(textView.getTag().toString()) == selectedGroupId) {
                textView.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
            }
        }
    }

    /**
     * With no groups loaded, the popup still opens and shows only the edit entry.
     */
    private void showGroupPopup(View anchor) {
        if (friendshipGroups == null) {
            return;
        }

        final ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.following_user_group, null);
        final PopupWindowWithMask popup = new PopupWindowWithMask(root,
            (int) DensityUtil.dpToPx(120),
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 定义显示效果
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // Returning false leaves every touch unconsumed, so normal handling, including
        // outside-touch dismissal, still applies.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ViewGroup groupList = (ViewGroup) root.findViewById(R.id.group_list);
        // Rows and dividers alternate, so the list holds two children per group.
        for (int i = 0; i < friendshipGroups.size(); i++) {
            groupList.addView(createGroupItemView(friendshipGroups.get(i),
                groupList, popup, i));
            groupList.addView(createDividerView());
        }
        // Beyond 8 groups the scroll area is fixed at 8.5 rows plus 7 px. Example at density 2: 88
        // px × 8.5 + 7 = 755 px.
        if (friendshipGroups.size() > 8) {
            ScrollView sv = (ScrollView) root.findViewById(R.id.scroll_view);
            // 固定, 展示8条半
            sv.getLayoutParams().height = (int) (DensityUtil.dpToPx(44) * 8.5f + 7);
        }
        updateGroupItemColors(groupList);

        // Opens group management with "extra_group_type" set to 1. Edits made there come back
        // through the USER_GROUP_UPDATED broadcast.
        root.findViewById(R.id.edit_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserFollowingActivity.this, ManageGroupInfoActivity.class);
                i.putExtra("extra_group_type", 1);
                startActivity(i);
                popup.dismiss();
            }
        });
        // Centers the 120 dp popup under the anchor and 10 dp below it. Example: popup 360 px,
        // anchor 200 px gives an x offset of −(360 − 200) / 2 = −80.
        popup.showAsDropDown(anchor, -(popup.getWidth() - anchor.getMeasuredWidth())/2, (int) DensityUtil.dpToPx(10));
    }

    private void loadFriendshipGroups() {
        // On success the list is emptied and refilled with only the groups whose id is 0 or more.
        // On failure the previous list is kept unchanged.
        ApiSession.getHttpClient().fetchFriendshipGroups(this.user.getUserId(), new HostBoundRequest<List<FriendshipGroup>>(this) {
            @Override
            public void onSuccess(List<FriendshipGroup> groups) {
                friendshipGroups.clear();
                for (int i = 0; i < groups.size(); i ++) {
                    FriendshipGroup g = groups.get(i);
                    if (g.getId() >= 0) {
                        friendshipGroups.add(g);
                    }
                }
            }

            @Override
            public void onFailure(SNBFClientException error) {
            }
        });
    }

    /**
     * The page count comes from tabTitles, so fragments must have at least that many entries.
     */
    private class ViewPageAdapter extends FragmentPagerAdapter {
        public ViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position % fragments.length];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof FollowingUserFragment) {
                followingUserFragment = (FollowingUserFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }

    /**
     * Night mode sets the night theme directly; otherwise the base activity applies its theme.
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
