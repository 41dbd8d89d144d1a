/*
 * Shows a list of funds loaded from "/search/sale_hot", or an update placeholder when one is due.
 * The list view and its adapter are built once and kept in fields; the first build calls
 * getFunddetail, whose callback fills mRsp and notifies the adapter. mRsp starts with a
 * placeholder entry, so row 0 is a column header. Every later row shows name, code, unit value and
 * daily change, and opens the fund's web page when tapped. Only the final row reveals the spacer
 * block that wrapWithDivider appends.
 */
package com.sollenex.android.stock.fund;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.AppUpdateManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.fund.SaleData;
import com.sollenex.android.stock.DJFundRankFragment;
import com.sollenex.android.stock.view.UpdateHolderView;

import java.util.ArrayList;
import java.util.List;

public class DJWeeklySaleFragment  extends BaseFragment{

    public static final String DJ_URL = "https://funds.example/info/";
    /**
     * Updated from the response's "current_page". A value of 1 means the list is replaced instead
     * of appended to.
     */
    int currentpage = 1;
    /**
     * The adapter reads this list directly, so getCount equals its size. Index 0 holds the header
     * placeholder once a page-1 response has arrived.
     */
    List<SaleData> mRsp = new ArrayList<>();
    SaleAdapter mAdapter;

    ListView mListView;
    StockColorScheme mStockColor = StockColorScheme.getInstance();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the update placeholder is shown, no list is built and no request is sent.
        if (AppUpdateManager.getInstance().isUpdateHolderShown()) {
            UpdateHolderView holderView = new UpdateHolderView(getActivity());
            holderView.bind(getActivity(), "market", 2);
            return holderView;
        } else {
            // Building only once means a recreated view gets the same populated list back, and the
            // request is not sent again.
            if (mListView == null) {
                mListView = new ListView(getContext());
                mListView.setDividerHeight(1);
                mAdapter = new SaleAdapter();
                mListView.setAdapter(mAdapter);
                getFunddetail(currentpage);
            }
            return mListView;
        }
    }


    public class SaleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRsp.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads mRsp directly, so a null item here does not affect what is drawn.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused. Header and item rows therefore never receive each
            // other's layout.
            if(position == 0){
                View view = LayoutInflater.from(getContext()).inflate(R.layout.stock_rank_list_title,parent,false);

                ((TextView) view.findViewById(R.id.title_colum_one)).setText("名称");
                ((TextView) view.findViewById(R.id.title_colum_two)).setText("净值");
                ((TextView) view.findViewById(R.id.title_colum_three)).setText("日涨幅");
                return view;
            }

            View itemView = wrapWithDivider(LayoutInflater.from(getContext())
                    .inflate(R.layout.stock_rank_list_item,parent,false));

            final SaleData sale = mRsp.get(position);
            ((TextView) itemView.findViewById(R.id.stock_name)).setText(sale.fdName);
            ((TextView) itemView.findViewById(R.id.stock_code)).setText(sale.fdCode);

            // If reading navGrtd throws, the value stays 0.0 and is shown as a percent rather than
            // "--".
            double navGrowth = 0.0;
            try {
                navGrowth = sale.navGrtd;
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView column2 = (TextView) itemView.findViewById(R.id.column_two);
            // An empty unit value is shown as "--".
            if(!NumberFormatter.isEmpty(sale.unitNav)){
                column2.setText(sale.unitNav);
            }else{
                column2.setText("--");
            }
            final TextView view = (TextView) itemView.findViewById(R.id.column_three);
            // The colour comes from the raw value before the NaN check, so a NaN change still gets
            // a colour from getChangeColor.
            view.setTextColor(mStockColor.getChangeColor(navGrowth));
            if(Double.isNaN(navGrowth)){
                view.setText("--");
            }else{
                view.setText(NumberFormatter.formatPercent(navGrowth));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is DJ_URL, then the fund code, then a fixed channel query
                    // parameter.
                    UrlOpener.open(DJ_URL+sale.fdCode+"?channel=1300100159",getContext());
                }
            });

            // Only the last row shows the bottom divider block
            boolean isLast = false;
            // Every wrapped row carries this id. For example, with 21 entries (the header plus 20
            // funds), getCount() - 1 is 20, so only row 20 shows the block.
            if (itemView.findViewById(R.id.stock_rank_group_divider) != null) {
                if (position == getCount() - 1) isLast = true;

                itemView.findViewById(R.id.stock_rank_group_divider).setVisibility(isLast ? View.VISIBLE : View.GONE);
            }

            return itemView;
        }

        /**
         * The wrapper is the ListView's direct child, so it takes AbsListView layout params.
         */
        private View wrapWithDivider(View view) {
            LinearLayout wrapperLayout = new LinearLayout(view.getContext());
            wrapperLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            wrapperLayout.setOrientation(LinearLayout.VERTICAL);
            wrapperLayout.addView(view);

            LinearLayout dividerLayout = new LinearLayout(view.getContext());
            dividerLayout.setOrientation(LinearLayout.VERTICAL);
            // A block 10 dp tall in the theme background colour, topped by a 1-pixel line in the
            // toolbar line colour.
            dividerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)DensityUtil.dpToPx(10)));
            dividerLayout.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_background_color, view.getContext().getTheme()));
            // This id is how getView finds the block again to toggle it.
            dividerLayout.setId(R.id.stock_rank_group_divider);

            View dividerLine = new View(view.getContext());
            dividerLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            dividerLine.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_toolbar_line_color, view.getContext().getTheme()));
            dividerLayout.addView(dividerLine);

            // Hidden by default; getView shows it only on the last row.
            dividerLayout.setVisibility(View.GONE);


            wrapperLayout.addView(dividerLayout);
            return wrapperLayout;
        }
    }

    void getFunddetail(int page) {
        // Sent as GET with an empty body. The host activity must be a BaseActivity, or the cast
        // below throws.
        DJFundRankFragment.djRequest("/search/sale_hot", "get", new JsonObject()
                , new DJFundRankFragment.RequestCallback() {
                    @Override
                    public void onSuccess(JsonElement js) {
                        // A non-object reply, or a missing or nonzero result_code, returns
                        // silently and leaves the list unchanged.
                        if (!js.isJsonObject()) return;
                        JsonObject root = js.getAsJsonObject();
                        if (!root.has("result_code") || root.get("result_code").getAsInt() != 0) return;
                        JsonObject data = root.get("data").getAsJsonObject();
                        // When "current_page" is absent, the previous value decides whether the
                        // list is cleared.
                        if (data.has("current_page")) {
                            currentpage = data.get("current_page").getAsInt();

                        }
                        List<SaleData> rsp = GsonUtil.getGson().fromJson(data.get("items"), new TypeToken<ArrayList<SaleData>>() {
                        }.getType());
                        // Page 1 clears the list and re-inserts the header placeholder at index 0;
                        // any other page appends after the existing rows.
                        if (currentpage == 1) {
                            mRsp.clear();
                            SaleData rankData = new SaleData();
                            rankData.fType = "title";
                            mRsp.add(rankData);
                        }
                        mRsp.addAll(rsp);
                        mAdapter.notifyDataSetChanged();


                    }

                    @Override
                    public void onFailure() {

                    }
                }, (BaseActivity) getActivity());

    }
}
