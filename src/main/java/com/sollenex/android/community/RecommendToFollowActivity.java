/*
 * Shows a list of recommended user groups and a grid of industries, both filled by the presenter
 * from createPresenter through the IndustryContract.View2 callbacks showRecommendGroups and
 * showIndustries. Tapping an industry opens RecommendUserByIndustryActivity with the whole
 * industry list and the tapped position, and records a tracking event. While the activity lives, a
 * local broadcast receiver copies follow-state changes into the grids of the recommend list's
 * fragments, so that the follow state shown here matches changes made on other screens.
 */
package com.sollenex.android.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.widget.LineGridView;
import com.sollenex.android.community.adapter.IndustryAdapter;
import com.sollenex.android.community.adapter.RecommendToFollowAdapter;
import com.sollenex.android.community.contract.IndustryContract;
import com.sollenex.android.community.model.IndustryOfUser;
import com.sollenex.android.community.model.RecommendUserGroup;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.RecommendGroupPresenter;
import com.sollenex.android.trade.view.NormalFullHeightListView;

import java.util.ArrayList;
import java.util.List;

public class RecommendToFollowActivity extends MVPBaseActivity implements IndustryContract.View2 {

    private LinearLayout container;
    private LineGridView talentGridView;

    private IndustryAdapter talentAdapter;
    private NormalFullHeightListView recommendUserList;
    private RecommendToFollowAdapter recommendAdapter;

    private static final String TAG = "RecommendToFollowActivity";

    //更新关注状态的广播
    private BroadcastReceiver followStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug(TAG, "mFollowStatusUpdateReceiver onReceive intent = " + intent);
            User user = intent.getParcelableExtra("extra_user");
            Logger2.debug(TAG, "user = " + user + " user.id = " + user.getUserId() + " following = " + user.isFollowing());
            List<RecommendToFollowAdapter.RecommendUserFragment> recommendFragments = recommendAdapter.getRecommendFragments();
            // Checks every fragment's grid. Within one grid only the first user with a matching id
            // is changed, then the inner loop stops, so a user who appears in several groups is
            // updated once in each group.
            for (int i = 0; i < recommendFragments.size(); i++) {
                RecommendToFollowAdapter.RecommendUserFragment fragment = recommendFragments.get(i);
                RecommendToFollowAdapter.RecommendUserFragment.RecommendGridAdapter gridAdapter = fragment.getGridAdapter();
                Logger2.debug(TAG, "fragment = " + fragment + " gridAdapter = " + gridAdapter);
                List<User> users = gridAdapter.getUsers();
                for (int j = 0; j < users.size(); j++) {
                    User userFromAdapter = users.get(j);
                    if (user.getUserId() == userFromAdapter.getUserId()) {
                        // The flag is changed on the adapter's own User object, so the refresh
                        // below redraws with the new state.
                        userFromAdapter.setFollowing(user.isFollowing());
                        //更新列表
                        RecommendToFollowAdapter.RecommendUserFragment.RecommendGridAdapter gridAdapter2 = fragment.getGridAdapter();
                        // Hands the changed list back to the grid so it redraws; without this the
                        // old follow button state would stay on screen.
                        gridAdapter2.refreshData(users);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public BasePresenter createPresenter() {
        // Builds a RecommendGroupPresenter bound to this activity as its view.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_more_user);
        initViews();
        initTitle();
        // The receiver reads recommendAdapter, so it is registered only after initViews has
        // created it. It stays registered until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_follow_status_update");
        LocalBroadcastManager.getInstance(this).registerReceiver(followStatusReceiver, filter);
    }

    @Override
    protected void initSwipeBack() {
        disableSwipeBack();
    }

    private void initTitle() {
        setTitle(R.string.recommend);
    }

    private void initViews() {
        container = (LinearLayout) findViewById(R.id.ll_container);

        recommendUserList = (NormalFullHeightListView) findViewById(R.id.lv_recommend_user);
        // Both adapters start with no data and are filled later by showRecommendGroups and
        // showIndustries.
        recommendAdapter = new RecommendToFollowAdapter(this, null);
        recommendUserList.setAdapter(recommendAdapter);

        talentGridView = (LineGridView) findViewById(R.id.gv_talent);
        talentGridView.setExpanded(true);
        talentAdapter = new IndustryAdapter(this, null);
        talentGridView.setAdapter(talentAdapter);

        talentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger2.debug(TAG, "onItemClick position = " + position);
                Intent intent = new Intent(RecommendToFollowActivity.this, RecommendUserByIndustryActivity.class);
                // Sends the full list plus the tapped index so the next screen can build one tab
                // per industry and open on the tapped one.
                intent.putParcelableArrayListExtra("extra_industry_ids", talentAdapter.getIndustries());
                intent.putExtra("extra_industry_position", position);
                startActivity(intent);

                // The "type" property records the id of the tapped industry, read from the same
                // adapter list that was passed in the intent.
                TrackEvent event = new TrackEvent(2701, 4);
                event.addProperty("type", String.valueOf(talentAdapter.getIndustries().get(position).getId()));
                EventTracker.track(event);
            }
        });
    }

    public IndustryContract.Presenter newPresenter() {
        return new RecommendGroupPresenter(this);
    }

    @Override
    public void showRecommendGroups(List<RecommendUserGroup> items) {
        // The container becomes visible only when group data arrives.
        container.setVisibility(View.VISIBLE);
        recommendAdapter.refreshData(items);
    }

    @Override
    public void showIndustries(ArrayList<IndustryOfUser> industries) {
        // Replaces the grid's industries; later taps send this list and index into it.
        talentAdapter.refreshData(industries);
    }

    @Override
    protected Boolean isSwipeBackAllowed() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver and this activity are no longer
        // reachable from LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(followStatusReceiver);
    }

    @Override
    protected void applyTheme() {
        // In night mode the night style replaces the base theme; otherwise the base class applies
        // its own.
        if(ThemeManager.getInstance().isNightMode()){
            setTheme(R.style.SNB_Theme_Night);
        }else{
            super.applyTheme();
        }
    }
}
