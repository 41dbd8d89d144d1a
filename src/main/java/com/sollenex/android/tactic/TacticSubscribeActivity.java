/*
 * Lists the user's tactic orders in a vertical RecyclerView, reusing the store activity's layout,
 * and swaps the list for an empty view when the server returns none. A custom item decoration
 * draws a divider under each visible row, taking its color from the night-mode flag on every draw.
 * Loading runs on creation and again when a result arrives for request code 1. When night mode is
 * on, the activity applies a night theme itself.
 */
package com.sollenex.android.tactic;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.tactic.adapter.TacticSubscriptionAdapter;
import com.sollenex.android.tactic.model.TacticOrder;

import java.util.ArrayList;
import java.util.List;

public class TacticSubscribeActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private TacticSubscriptionAdapter adapter;

    private LinearLayoutManager layoutManager;

    /**
     * The adapter shares this instance, so a refresh clears and refills it rather than replacing
     * it.
     */
    private List<TacticOrder> tacticOrders;

    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tactic_store_activity);
        setTitle(getString(R.string.tactic_manage));

        tacticOrders = new ArrayList<TacticOrder>();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.tactic_list);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TacticSubscriptionAdapter(tacticOrders, this);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // One Paint is reused across draws; only its color changes.
            Paint paint = new Paint();
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);

                paint.setColor(ResourceUtils.getColor(ThemeManager.getInstance().isNightMode()? R.color.blk_level6_night : R.color.blk_level6));
                // Only attached children are counted, so lines are drawn just for the rows
                // currently laid out.
                int count = parent.getChildCount();

                for (int i = 0; i < count; ++i) {
                    View child = parent.getChildAt(i);
                    c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
                }
            }
        });

        emptyView = findViewById(R.id.empty);

        loadSubscriptions();
    }

    /**
     * A non-empty result replaces the orders and notifies the adapter. An empty one hides the list
     * and shows the empty view, and leaves the existing orders untouched.
     */
    private void loadSubscriptions() {
        getHttpService().getSubscriptions(new HostBoundRequest<List<TacticOrder>>(this) {
            @Override
            public void onSuccess(List<TacticOrder> result) {
                if (result.size() > 0) {
                    tacticOrders.clear();
                    tacticOrders.addAll(result);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error, true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 triggers a reload; every other code is ignored.
        switch (requestCode) {
            case 1:
                loadSubscriptions();
                break;
            default: break;
        }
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
