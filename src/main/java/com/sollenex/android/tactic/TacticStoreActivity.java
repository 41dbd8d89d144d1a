/*
 * Shows a vertical list of tactic products for the category passed in the launching intent, and
 * retitles the screen after a load. onCreate wires the RecyclerView to the adapter before
 * loadProducts runs, so the asynchronous callback only has to refill the shared list and notify. A
 * menu action, always shown in the action bar, records an analytics event and opens the
 * subscription screen.
 */
package com.sollenex.android.tactic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.tactic.adapter.TacticProductAdapter;
import com.sollenex.android.tactic.model.TacticProduct;

import java.util.ArrayList;
import java.util.List;

public class TacticStoreActivity extends BaseActivity {

    /**
     * Item id given to the menu entry in onCreateOptionsMenu and matched again in
     * onOptionsItemSelected.
     */
    final int manageMenuId = 1;

    private RecyclerView recyclerView;

    private TacticProductAdapter adapter;

    private LinearLayoutManager layoutManager;

    /**
     * Zero is the default when the intent carries no extra; it is still sent with the request, and
     * it keeps the store title.
     */
    private int category = 0;

    /**
     * The adapter receives this same list instance, so loads change it in place instead of
     * replacing it.
     */
    private List<TacticProduct> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tactic_store_activity);

        setTitle(getString(R.string.tactic_store_title));
        category = getIntent().getIntExtra("extra_category", 0);

        products = new ArrayList<TacticProduct>();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.tactic_list);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TacticProductAdapter(products, this);
        recyclerView.setAdapter(adapter);

        loadProducts();
    }

    private void loadProducts() {
        // An empty result leaves the current rows and title unchanged. A non-empty one replaces
        // the whole list and then updates the title from it.
        getHttpService().getTacticProducts(category, new HostBoundRequest<List<TacticProduct>>(this) {
            @Override
            public void onSuccess(List<TacticProduct> result) {
                if (result.size() > 0) {
                    products.clear();
                    products.addAll(result);
                    adapter.notifyDataSetChanged();
                    updateTitle();
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error, true);
            }
        });
    }

    private void updateTitle() {
        // Only a non-zero category takes its title from the first product's name; category 0 keeps
        // the title set in onCreate.
        if (category != 0 && products.size() > 0) {
            setTitle(products.get(0).getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem mi = menu.add(0, manageMenuId, 0, "特权管理");
        mi.setIcon(R.drawable.tactic_manage_night);
        MenuItemCompat.setShowAsAction(mi, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true to mark the selection handled; any other id goes to the superclass.
        if (item.getItemId() == manageMenuId) {
            EventTracker.track(new TrackEvent(2300, 2));
            startActivity(new Intent(this, TacticSubscribeActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
