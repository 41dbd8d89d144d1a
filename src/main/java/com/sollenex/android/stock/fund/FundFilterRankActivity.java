/*
 * Shows a paged, pull-to-refresh ranking of funds for the category passed in the "type" extra.
 * onCreate builds the list and adapter, then loads the first page. loadPage sends page, size, type
 * and sort order through DJFundRankFragment.djRequest; on success it merges the parsed RankItem
 * list into rankItems and notifies the adapter. rankItems and currentPage are the shared state: a
 * page-1 response rebuilds the list with a placeholder header entry at index 0. RankAdapter draws
 * position 0 as column titles and every later position as a fund row.
 */
package com.sollenex.android.stock.fund;

import android.app.Activity;
import android.os.Bundle;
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
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.fund.RankItem;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.stock.DJFundRankFragment;

import java.util.ArrayList;
import java.util.List;

public class FundFilterRankActivity extends BaseActivity {

    /**
     * Used only as the log tag when a request fails.
     */
    final String pageType = "fund";
    /**
     * Set to this activity in onCreate; the adapter uses it as the context for inflating rows and
     * opening fund pages.
     */
    Activity hostActivity;
    String type, title;

    /**
     * Last page number the server reported, starting at 1; the refresh listener works out the next
     * request from it.
     */
    int currentPage = 1;
    PullToRefreshListView refreshList;

    /**
     * After the first page-1 response, index 0 holds a placeholder header item and fund rows
     * follow, so adapter positions map directly onto this list.
     */
    List<RankItem> rankItems = new ArrayList<>();
    StockColorScheme colorHelper = StockColorScheme.getInstance();

    @Override
    protected void applyTheme() {
        // Chooses the night or day style according to ThemeManager's current mode.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        setTitle("云帆—" + title);

        refreshList = new PullToRefreshListView(this, 2);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling loads the next page and appends it, or page 1 while no page has loaded.
                loadPage(rankItems.isEmpty() ? 1 : currentPage + 1);
            }
        });

        ListView listView = refreshList.getRefreshableView();
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // The adapter must exist before loadPage runs, because the success callback calls
        // adapter.notifyDataSetChanged.
        adapter = new RankAdapter();
        listView.setAdapter(adapter);
        // Requests page 1; the content view is set right after, and rows appear once the callback
        // fills rankItems.
        loadPage(currentPage);
        setContentView(refreshList);
    }

    RankAdapter adapter;

    public class RankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the header entry too: 0 before any page-1 data, then 1 plus the number of
            // funds, e.g. 21 after a full first page of 20.
            return rankItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            // Position 0 is the column title row (name, net value, daily gain); convertView is not
            // reused, so each call inflates a fresh view of the right kind.
            if (position == 0) {
                view = LayoutInflater.from(hostActivity).inflate(R.layout.stock_rank_list_title, parent, false);
                ((TextView) view.findViewById(R.id.title_colum_one)).setText("名称");
                ((TextView) view.findViewById(R.id.title_colum_two)).setText("净值");
                ((TextView) view.findViewById(R.id.title_colum_three)).setText("日涨幅");
            } else {
                view = LayoutInflater.from(hostActivity).inflate(R.layout.stock_rank_list_item, parent, false);
                // The row is wrapped so a gap bar can be appended beneath it; the returned wrapper
                // replaces the inflated view.
                view = wrapWithDivider(view);
                // No offset is applied because the header item already occupies index 0 of
                // rankItems.
                final RankItem item = rankItems.get(position);

                ((TextView) view.findViewById(R.id.stock_name)).setText(item.fdName);
                ((TextView) view.findViewById(R.id.stock_code)).setText(item.fdCode);
                // A yield that is null or not numeric makes Double.valueOf throw; the catch below
                // leaves percent at 0, so the row shows a neutral "0.00%".
                double percent = 0.0;
                try {
                    percent = Double.valueOf(item.yield);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ((TextView) view.findViewById(R.id.column_two)).setText(item.unitNav);

                TextView percentTv = (TextView) view.findViewById(R.id.column_three);
                percentTv.setTextColor(colorHelper.getChangeColor(percent));
                // Only positive values get a "+"; negatives keep their own minus sign. Example:
                // yield "1.234" shows "+1.23%", and "-0.5" shows "-0.50%".
                percentTv.setText((percent > 0 ? "+" : "") + String.format("%.2f", percent) + "%");

                // Tapping a fund row opens its info page for the row's fdCode through UrlOpener,
                // with this activity as context.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlOpener.open("https://fund.example/info/" + item.fdCode + "?channel=1300100159", hostActivity);
                    }
                });
                // The gap bar exists only on wrapped fund rows. It is shown under the last
                // position alone (e.g. position 20 when the count is 21) and hidden everywhere
                // else.
                if (view.findViewById(R.id.stock_rank_group_divider) != null) {
                    view.findViewById(R.id.stock_rank_group_divider).setVisibility(position != getCount() - 1 ? View.GONE : View.VISIBLE);
                }
            }
            return view;
        }

        /**
         * Builds a vertical LinearLayout holding the row, followed by a 10dp bar in the theme
         * background color with a 1px top line in the toolbar line color. The wrapper takes
         * AbsListView.LayoutParams because it becomes the ListView's child. The bar starts GONE
         * and carries the stock_rank_group_divider id that getView looks up.
         */
        private View wrapWithDivider(View view) {
            // 为每个ListItem添加间隙
            LinearLayout warpper = new LinearLayout(view.getContext());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            warpper.setLayoutParams(params);
            warpper.setOrientation(LinearLayout.VERTICAL);
            warpper.addView(view);

            LinearLayout divder = new LinearLayout(view.getContext());
            divder.setOrientation(LinearLayout.VERTICAL);
            divder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(10)));
            divder.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_background_color, view.getContext().getTheme()));
            divder.setId(R.id.stock_rank_group_divider);

            View lineDivider = new View(view.getContext());
            lineDivider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            lineDivider.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_toolbar_line_color, view.getContext().getTheme()));

            divder.addView(lineDivider);
            divder.setVisibility(View.GONE);
            warpper.addView(divder);
            return warpper;
        }
    }

    /**
     * Fetches one page of 20 funds of the current type, ordered by "td", and merges the result
     * into rankItems on success.
     */
    void loadPage(int page) {

        JsonObject param = new JsonObject();
        param.addProperty("page", String.valueOf(page));

        param.addProperty("size", String.valueOf(20));
        param.addProperty("type", type);
        param.addProperty("order_by", "td");

        DJFundRankFragment.djRequest("/v3/filter/fund", "get", param, new DJFundRankFragment.RequestCallback() {
            @Override
            public void onSuccess(JsonElement ret) {
                // The refresh indicator is stopped first, so it ends even when the body is
                // unusable and the method returns early.
                refreshList.onRefreshComplete();
                if (!ret.isJsonObject()) {
                    return;
                }
                JsonObject rootObj = ret.getAsJsonObject();
                // Only a result_code of 0 changes the list; any other code, or a missing one,
                // leaves the current rows as they are.
                if (rootObj.has("result_code") && rootObj.get("result_code").getAsInt() == 0) {
                    JsonObject dataObj = rootObj.get("data").getAsJsonObject();
                    if (dataObj.has("current_page")) {
                        // currentPage follows the page number the server returns, and keeps its
                        // previous value when the field is absent.
                        currentPage = dataObj.get("current_page").getAsInt();
                    }
                    List<RankItem> items = GsonUtil.getGson().fromJson(dataObj.get("items"), new TypeToken<ArrayList<RankItem>>() {
                    }.getType());
                    // A page-1 response replaces the list and re-inserts the header placeholder;
                    // other pages are appended after the existing rows.
                    if (currentPage == 1) {
                        rankItems.clear();
                        RankItem header = new RankItem();
                        header.f_type = "title";
                        rankItems.add(header);
                    }
                    rankItems.addAll(items);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure() {
                // On failure the rows are left untouched and only the refresh indicator is ended.
                Logger2.debug(pageType, "  faild ");
                refreshList.onRefreshComplete();
            }
        }, this);
    }
}
