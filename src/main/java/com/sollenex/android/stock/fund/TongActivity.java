/*
 * Lists a stock's share-holding data with paging that loads more on demand. onCreate takes the
 * quote and title from the intent extras and sets up the list and adapter. loadListData then
 * connects a ShareHoldingLoader to the shared items list and the adapter, and refreshes only when
 * the list is empty. The first element is drawn by a header holder, which also receives the
 * loader, and every later element by a plain holder.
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
import com.sollenex.android.stock.stockdetail.subpage.fund.ShareHoldingLoader;
import com.sollenex.android.stock.stockdetail.subpage.fund.TongHolder;
import com.sollenex.android.stock.view.LoadMoreFooterView;

import java.util.ArrayList;

public class TongActivity extends BaseActivity {

    TongAdapter adapter;
    /**
     * Assigned once in loadListData. It is read by the load-more callback and handed to the header
     * holder.
     */
    ShareHoldingLoader dataLoader;

    private RecyclerView listView;
    private StockQuote quote;

    private final int headerType = 8;
    private final int itemType = 9;
    /**
     * Shared by the loader, the adapter and the type delegate. Its first element becomes the
     * header row.
     */
    ArrayList<StockCapitalData> items = new ArrayList<>();

    @Override
    protected void applyTheme() {
        // Applies the night style when night mode is on, otherwise the day style.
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
        // If the extras are missing, quote stays null and reaches the loader and the holders as
        // null.
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            quote = this.getIntent().getExtras().getParcelable("quote");
            setTitle(this.getIntent().getExtras().getString("title"));
        }
        listView = (RecyclerView) this.findViewById(R.id.nested_list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TongAdapter(this);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setEmptyView(R.layout.empty_view, listView);
        adapter.setHeaderAndEmpty(true);
        // This fires only after scrolling to the end, which is after onCreate has run loadListData
        // and created dataLoader.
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
        // Keeps an existing loader so that repeat calls do not replace the one filling items.
        if (dataLoader == null) {
            dataLoader = new ShareHoldingLoader(items, quote, adapter);
        }
        // The adapter is handed the same list object that the loader fills.
        adapter.setNewData(items);
        // Refreshes only for an empty list. Existing rows are kept without a new fetch.
        if (items.size() == 0) {
            dataLoader.refresh();
        }
    }

    public class TongAdapter extends BaseQuickAdapter {
        Context context;

        public TongAdapter(Context context) {
            super(null);
            this.context = context;
            setMultiTypeDelegate(new MultiTypeDelegate<StockCapitalData>() {
                @Override
                protected int getItemType(StockCapitalData customerServiceItem) {
                    return itemTypeOf(customerServiceItem);
                }

                protected int itemTypeOf(StockCapitalData item) {
                    // Example: for items [x, y] the delegate gives x type 8 and y type 9. Because
                    // indexOf returns the first match, an element equal to x also gets type 8.
                    if (items.indexOf(item) == 0) {
                        return headerType;
                    } else {
                        return itemType;
                    }
                }
            });
            getMultiTypeDelegate().registerItemType(headerType, R.layout.item_fund_share_holding_header)
                    .registerItemType(itemType, R.layout.item_fund_share_holding);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
            // The value is matched against a layout id, so it acts as the row's layout. The
            // plain-row layout yields a Holder, and any other value yields a HeaderHolder, which
            // also gets dataLoader.
            View v = getItemView(viewType, parent);
            if (viewType != R.layout.item_fund_share_holding) {
                return new TongHolder.HeaderHolder(context, v, quote, dataLoader);
            }
            return new TongHolder.Holder(context, v, quote);
        }
        @Override
        protected void convert(BaseViewHolder helper, Object item1) {
            StockCapitalData item = (StockCapitalData)item1;
            bindItem(helper, item);
        }


        /**
         * A header binds the whole items list. A plain row binds only its element's shareHolding
         * field. Nulls and other view types are skipped.
         */
        protected void bindItem(BaseViewHolder helper, StockCapitalData item) {
            switch (helper.getItemViewType()) {
                case headerType:
                    if (helper instanceof TongHolder.HeaderHolder
                            && item != null) {
                        TongHolder.HeaderHolder realHelper = (TongHolder.HeaderHolder)helper;
                        realHelper.bind(items);
                    }
                    break;
                case itemType:
                    if (helper instanceof TongHolder.Holder
                            && item != null) {
                        TongHolder.Holder realHelper = (TongHolder.Holder)helper;
                        realHelper.bind(item.shareHolding);
                    }
                    break;
            }
        }
    }
}
