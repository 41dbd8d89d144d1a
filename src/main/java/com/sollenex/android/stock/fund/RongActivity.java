/*
 * Shows a stock's margin-trading data as a scrolling list that loads more pages on demand.
 * onCreate reads the quote and title from the launching intent and builds the list and its
 * adapter. loadListData then gives a MarginTradingLoader the shared items list, the quote and the
 * adapter, and refreshes when nothing is loaded yet. The adapter draws the first element of items
 * as a header row and every later element as a plain row.
 */
package com.sollenex.android.stock.fund;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.StockCapitalData;
import com.sollenex.android.stock.stockdetail.subpage.fund.MarginTradingHolder;
import com.sollenex.android.stock.stockdetail.subpage.fund.MarginTradingLoader;
import com.sollenex.android.stock.view.LoadMoreFooterView;

import java.util.ArrayList;

public class RongActivity extends BaseActivity {

    RongAdapter adapter;
    /**
     * Created lazily in loadListData. The load-more callback dereferences it, so it must exist
     * before the list first asks for more.
     */
    MarginTradingLoader dataLoader;

    private RecyclerView listView;
    private StockQuote quote;

    private final int headerType = 3;
    private final int itemType = 4;
    /**
     * This one list is shared by the loader, the adapter and the type delegate, and its element at
     * position 0 is the header row.
     */
    ArrayList<StockCapitalData> items = new ArrayList<>();

    @Override
    protected void applyTheme() {
        // Picks the night or day style from the app-wide theme setting.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_detail_page_list_fragment);
        // Both extras are optional. Without them quote stays null and is passed on as null to the
        // loader and to every holder.
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            quote = this.getIntent().getExtras().getParcelable("quote");
            setTitle(this.getIntent().getExtras().getString("title"));
        }
        listView = (RecyclerView) this.findViewById(R.id.nested_list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RongAdapter(this);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setEmptyView(R.layout.empty_view, listView);
        adapter.setHeaderAndEmpty(true);
        // This callback runs only when the list scrolls to its end. onCreate has already run
        // loadListData on the same thread by then, so dataLoader is set.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                dataLoader.loadMore();
            }
        }, listView);
        listView.setAdapter(adapter);

        loadListData();
    }

    private void loadListData() {
        // An existing loader is kept, so a repeated call never swaps out the loader that fills the
        // adapter's list.
        if (dataLoader == null) {
            dataLoader = new MarginTradingLoader(items, quote, adapter);
        }
        // The adapter gets the very same items list that the loader writes into.
        adapter.setNewData(items);
        // Fetches only when nothing is loaded. Rows already present are shown as they are.
        if (items.size() == 0) {
            dataLoader.refresh();
        }
    }

    public class RongAdapter extends BaseQuickAdapter{
        Context context;

        public RongAdapter(Context context) {
            super(null);
            this.context = context;
            setMultiTypeDelegate(new MultiTypeDelegate<StockCapitalData>() {
                @Override
                protected int getItemType(StockCapitalData customerServiceItem) {
                    return itemTypeOf(customerServiceItem);
                }

                // Example: items [a, b, c] gives a type 3 and gives b and c type 4. indexOf
                // returns the first equal element, so a later element equal to a also gets type 3.
                protected int itemTypeOf(StockCapitalData item) {
                    if (items.indexOf(item) == 0) {
                        return RongActivity.this.headerType;
                    } else {
                        return RongActivity.this.itemType;
                    }
                }
            });
            getMultiTypeDelegate().registerItemType(headerType, R.layout.item_fund_margin_trading_header)
                    .registerItemType(itemType, R.layout.item_fund_margin_trading);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
            // viewType is compared with a layout id here, so it is treated as the row's layout.
            // The plain-row layout gets an Item holder, and anything else gets a Header holder.
            // Both holders receive the quote.
            View v = getItemView(viewType, parent);
            if (viewType != R.layout.item_fund_margin_trading) {
                return new MarginTradingHolder.Header(context, v, quote);
            }
            return new MarginTradingHolder.Item(context, v, quote);
        }
        @Override
        protected void convert(BaseViewHolder helper, Object item1) {
            StockCapitalData item = (StockCapitalData)item1;
            bindItem(helper, item);
        }


        /**
         * A header row binds the whole items list, and a plain row binds only its own element.
         * Null elements and any other view type are left unbound.
         */
        protected void bindItem(BaseViewHolder helper, StockCapitalData item) {
            switch (helper.getItemViewType()) {
                case headerType:
                    if (helper instanceof MarginTradingHolder.Header
                            && item != null) {
                        MarginTradingHolder.Header realHelper = (MarginTradingHolder.Header)helper;
                        realHelper.bind(items, null, false);
                    }
                    break;
                case itemType:
                    if (helper instanceof MarginTradingHolder.Item
                            && item != null) {
                        MarginTradingHolder.Item realHelper = (MarginTradingHolder.Item)helper;
                        realHelper.bind(item);
                    }
                    break;
            }
        }
    }
}
