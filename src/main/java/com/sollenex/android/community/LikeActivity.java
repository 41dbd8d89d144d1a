/*
 * Lists the likes the user has received, paged 20 at a time through a ListController whose
 * callback is the presenter, and opens the liked status when a row is tapped. The presenter comes
 * from createPresenter, and initViews casts this.mPresenter to ListController.ListCallback for the
 * list. Opening the screen pushes 0 to the like count stream, and a menu item leads to
 * LikeRemindSetting.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.adapter.LikeListAdapter;
import com.sollenex.android.community.contract.ItemContract;
import com.sollenex.android.community.model.LikeReceive;
import com.sollenex.android.community.presenter.LikeReceivePresenter;

import java.util.ArrayList;

public class LikeActivity extends MVPBaseActivity implements ItemContract.View2 {
    private LinearLayout emptyView;
    private ListController listHelper;
    private LikeListAdapter likeAdapter;
    public static final String TAG = "LikeActivity";

    public BasePresenter providePresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.tips_like_me);
        setContentView(R.layout.activity_like);
        // Pushes 0 to likeCountSubject whenever this screen is created.
        RxEvents.likeCountSubject.onNext(Integer.valueOf(0));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Views are built only on the first start, so coming back from a status keeps the loaded
        // list instead of fetching it again.
        if (!isRestarted()) {
            initViews();
        }
    }

    private void initViews() {
        Logger2.debug(TAG, "initViews mPresenter = " + this.mPresenter);
        SNBPullToRefreshListView sNBPullToRefreshListView = (SNBPullToRefreshListView) findViewById(R.id.list_view);
        // The cast fails unless this.mPresenter implements ListController.ListCallback.
        this.listHelper = new ListController<>(sNBPullToRefreshListView, (ListController.ListCallback) this.mPresenter);
        this.likeAdapter = new LikeListAdapter(this);
        this.listHelper.setAdapter(this.likeAdapter);
        this.listHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(LikeActivity.this, StatusDetailActivity.class);
                // Nothing happens while the adapter or its items are missing.
                if (LikeActivity.this.likeAdapter != null && LikeActivity.this.likeAdapter.getItems() != null) {
                    ArrayList list = LikeActivity.this.likeAdapter.getItems();
                    // The list view's header takes position 0
                    int index = position - 1;
                    // Example: tapping position 1 opens item 0; items without a status are
                    // ignored.
                    if (list.get(index) != null && LikeActivity.this.likeAdapter.getItems().get(index).getStatus() != null) {
                        intent.putExtra("status_id", LikeActivity.this.likeAdapter.getItems().get(index).getStatus().getId());
                        intent.putExtra("extra_source", "fatl");
                        LikeActivity.this.startActivity(intent);
                        TrackEvent trackEvent = new TrackEvent(1803, 0);
                        // Type "STATUS" is tracked as "status"; any other type as "comment".
                        trackEvent.addProperty("type", "STATUS".equals(LikeActivity.this.likeAdapter.getItems().get(index).getType()) ? "status" : "comment");
                        EventTracker.track(trackEvent);
                        return;
                    }
                }
            }
        });
        // The page size is set before refresh, so the first request already asks for 20.
        this.listHelper.setPageSize(20);
        this.listHelper.refresh();
        this.listHelper.setEmptyText(getString(R.string.empty_desc_like_recieve));
        this.listHelper.setEmptyImage(ThemeManager.getInstance().isNightMode() ? R.drawable.empty_default_night : R.drawable.empty_default);
    }

    public LikeReceivePresenter createPresenter() {
        return new LikeReceivePresenter(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The icon comes from a theme attribute so it follows the current theme; the TypedArray is
        // recycled once read.
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{R.attr.attr_icon_tool_setting});
        int iconRes = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so the settings icon always sits in the action bar.
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.action_setting, 0, R.string.setting).setIcon(iconRes), 2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_setting) {
            Logger2.debug(TAG, "onOptionItemSelected item = " + menuItem);
            startActivity(new Intent(this, LikeRemindSetting.class));
        }
        // The base handler still runs for every item, including the settings one.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void showList() {
        this.listHelper.getListView().setEmptyView(this.emptyView);
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
