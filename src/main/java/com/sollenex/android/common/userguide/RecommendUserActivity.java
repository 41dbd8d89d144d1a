/*
 * Shows users recommended for the stocks just imported, grouped by stock in an expandable list.
 * Every shown user starts selected. The user can untick some and tap done, which passes the chosen
 * IDs to the presenter's followUsers. Any of the three close buttons instead calls
 * onFollowFinished. Stock IDs arrive as a comma-separated "stock_ids" extra; when it is absent or
 * empty the screen finishes at once. selectedUserIds is shared by showRecommendUsers, which fills
 * it, and the adapter's select listener, which edits it.
 */
package com.sollenex.android.common.userguide;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.userguide.contract.RecommendUserContract;
import com.sollenex.android.common.userguide.presenter.RecommendUserPresenterImpl;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserActivity extends MVPBaseActivity
        implements View.OnClickListener, RecommendUserContract.RecommendUserView {

    private static final String TAG = RecommendUserActivity.class.getSimpleName();

    private ExpandableListView userListView;

    private RelativeLayout floatingBar;
    private TextView doneView;
    private ImageButton closeButton;

    private TextView headerNoticeView;
    private TextView noticeView;
    private TextView noticeView2;
    private ImageButton headerCloseButton;
    private View headerView;

    private LinearLayout noUserLayout;
    private TextView noUserNoticeView;
    private ImageButton noUserCloseButton;

    private String stockIds;

    /**
     * Filled with every user shown in showRecommendUsers and then edited by taps. It is passed as
     * is to followUsers.
     */
    private List<Long> selectedUserIds = new ArrayList<>(); // 保存当前页面选中的用户id

    private RecommendUserAdapter adapter;

    public RecommendUserContract.RecommendUserPresenter createRecommendUserPresenter(){
        // Runs in super.onCreate(), before the stockIds field is set, so it reads the extra itself.
        return new RecommendUserPresenterImpl(this, getIntent().getStringExtra("stock_ids"));
    }

    @Override
    public BasePresenter createPresenter() {
        return createRecommendUserPresenter();
    }

    @Override
    protected Boolean isSwipeBackAllowed() {
        // Returning false, together with initSwipeBack below, keeps the user from swiping the
        // screen away.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        if (getIntent() != null){
            stockIds = getIntent().getStringExtra("stock_ids");
        }

        // refreshUsers calls finish, but the rest of onCreate still runs, so the views below are
        // always set up.
        if (TextUtils.isEmpty(stockIds)){
            refreshUsers();
        }

        setContentView(R.layout.activity_recommend_user);
        initViews();
        // The imported count is the number of comma-separated parts. For example,
        // "600000,000001,300750" splits into 3 and shows as three imported stocks; a null extra
        // shows 0.
        String[] idsArray = stockIds != null ? stockIds.split(",") : null;
        showImportedCount(idsArray != null ? idsArray.length : 0);
    }

    @Override
    protected void initSwipeBack() {
        disableSwipeBack();
    }

    @Override
    protected void initData() {

    }

    private void initViews(){


        // 关注列表为空的情况页面
        noUserLayout = (LinearLayout)findViewById(R.id.ll_no_user_layout);
        noUserCloseButton = (ImageButton) findViewById(R.id.ib_no_user_close);
        noUserNoticeView = (TextView)findViewById(R.id.tv_no_user_import_stock_notice);
        noUserCloseButton.setOnClickListener(this);

        // 推荐用户列表的头部
        headerView = LayoutInflater.from(this)
                .inflate(R.layout.header_recommend_user, null, false);
        headerCloseButton = (ImageButton)headerView.findViewById(R.id.ib_header_close);
        headerCloseButton.setOnClickListener(this);
        headerNoticeView = (TextView)headerView.findViewById(R.id.tv_import_stock_notice);
        noticeView = (TextView)headerView.findViewById(R.id.tv_notice);
        noticeView2 = (TextView) headerView.findViewById(R.id.tv_notice_2);

        // 浮动的完成和关闭按钮
        doneView = (TextView) findViewById(R.id.tv_done);
        floatingBar = (RelativeLayout) findViewById(R.id.rl_floating_bar);
        closeButton = (ImageButton) findViewById(R.id.ib_close);

        userListView = (ExpandableListView)findViewById(R.id.el_recommend_user);
        userListView.addHeaderView(headerView);
        userListView.setHeaderDividersEnabled(false);
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logger2.debug(TAG, "initView onScrollStateChanged scrollState = "+scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger2.debug(TAG, "initView onScroll firstVisibleItem = "+firstVisibleItem+" visibleItemCount = "+visibleItemCount);
                // While the header is the first visible row, its own close button is on screen, so
                // the floating bar is hidden. It appears once the header scrolls out.
                if (firstVisibleItem == 0){
                    floatingBar.setVisibility(View.GONE);
                } else {
                    floatingBar.setVisibility(View.VISIBLE);
                }

            }
        });

        doneView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        adapter = new RecommendUserAdapter(this, null);
        adapter.setUserSelectListener(new RecommendUserAdapter.UserSelectListener() {
            @Override
            public void onUserSelected(User user, boolean select, int position) {
                Logger2.debug(TAG, "initView selectUser userId = "+user.getUserId()+" select = "+select +" position = "+position);
                if (select) { // 选中
                    selectedUserIds.add(user.getUserId());
                } else { // 未选中
                    // Long.valueOf makes this call remove(Object), which drops one matching ID.
                    // Passing the primitive long would not compile against remove(int index).
                    selectedUserIds.remove(Long.valueOf(user.getUserId()));
                }
                Logger2.debug(TAG, "initView selectUser mUserIds = "+selectedUserIds.toString());
            }
        });
        userListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_done:
                // Done sends the current selection, including users preselected and never touched.
                EventTracker.track(new TrackEvent(2601, 7));
                ((RecommendUserContract.RecommendUserPresenter) mPresenter).followUsers(selectedUserIds);
                break;
            // All three close buttons share one path: they end the flow without following anyone.
            case R.id.ib_close:
            case R.id.ib_header_close:
            case R.id.ib_no_user_close:
                ((RecommendUserContract.RecommendUserPresenter) mPresenter).onFollowFinished();
                break;
        }
    }

    @Override
    public void showRecommendUsers(List<RecommendUserByStock> users) {
        // The condition reduces to a non-null, non-empty list; anything else shows the empty-state
        // layout.
        if (users != null && (users == null || users.size() >= 1)){
            // 默认选中所有的用户
            for (int i=0;i<(users != null ? users.size() : 0);i++){
                // Null groups and groups without users are skipped, so they add no IDs.
                if (users.get(i) == null || users.get(i).users == null || users.get(i).users.size() <= 0){
                    continue;
                }
                for (int j=0;j<(users.get(i) != null ? users.get(i).users.size() : 0);j++){
                    selectedUserIds.add(users.get(i).users.get(j).getUserId());
                }
            }
            adapter.setGroups(users);
            // Clearing the indicator removes the default expand arrow beside each stock title.
            userListView.setGroupIndicator(null);
            // Every group is expanded so all recommended users are visible without tapping titles.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                userListView.expandGroup(i);
            }
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState(){
        // The empty layout replaces the list entirely; it has its own notice and close button.
        noUserLayout.setVisibility(View.VISIBLE);
        userListView.setVisibility(View.GONE);
    }

    public void showImportedCount(int count) {
        // The same count text goes to the list header and to the empty layout, so whichever one is
        // showing carries it.
        headerNoticeView.setText(String.format("已成功导入%d只股票", count));
        noUserNoticeView.setText(String.format("已成功导入%d只股票", count));
    }

    @Override
    public void refreshUsers() {
        // Finishes with a fade instead of the default transition; onCreate also uses this to leave
        // when no stock IDs were given.
        finish();
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }
}
