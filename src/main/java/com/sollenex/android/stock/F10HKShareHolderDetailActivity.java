/*
 * Shows a Hong Kong stock's detail page with four sections: share capital changes, stock splits
 * and consolidations, buybacks, and major shareholders. start puts a StockQuote in the intent.
 * onCreate then reads it, binds every section's views, shows a loading dialog and makes one HTTP
 * request. The response callback fills each section, and the build*Rows helpers turn bean lists
 * into the two-dimensional CharSequence arrays that CommonInfoListView.setData takes. stockQuote
 * must be read before loadData runs, because the request uses its symbol. The dialog is dismissed
 * on error and after any response.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.ShareholderListAdapter;
import com.sollenex.android.stock.model.HKF10ShareHolderChange;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.ScrollListView;
import com.sollenex.android.stock.view.TabTitleView;

import java.util.Date;
import java.util.List;

/**
 * 港股 F10 页面展开（股本变动、拆股并股、回购、主要股东）。
 */
public class F10HKShareHolderDetailActivity extends BaseActivity {

    /**
     * The extra key "extra_stock" must match the key readExtras checks, or the page opens without
     * a quote.
     */
    public static void start(Context context, StockQuote stockQuote) {
        Intent intent = new Intent(context, F10HKShareHolderDetailActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        context.startActivity(intent);
    }

    private final String tag = F10HKShareHolderDetailActivity.class.getSimpleName();
    private StockQuote stockQuote;
    private ImageView backButton;
    private TextView titleView6;
    /**
     * Only the share-change section drives this view: it is hidden when that list has rows and
     * shown when it is empty. The other three sections never change it.
     */
    private View emptyView;

    // 股本变动区域
    private ScrollListView shareholderChangeListView;
    private ShareholderListAdapter shareholderChangeAdapter;
    private RelativeLayout shareholderChangeContainer;

    // 拆股并股区域
    private CommonInfoListView splitListView;
    private LinearLayout splitLayout;
    private TextView splitTemporaryCodeView;
    private TextView splitBothCodeView;
    private TextView splitOriginCodeView;
    private TextView splitTemporaryTimeView;
    private TextView splitBothTimeView;
    private TextView splitOriginTimeView;

    // 回购区域
    private CommonInfoListView buyBackListView;

    // 主要股东区域
    private CommonInfoListView mainShareholdersListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks up views
        // in this layout.
        setContentView(R.layout.activity_f10_hk_share_holder_detail);

        // The layout brings its own back button and title view, so the system action bar is
        // hidden.
        getSupportActionBar().hide();

        // Must run before loadData, which reads stockQuote.symbol for the request.
        readExtras();

        initViews();

        // The dialog is shown before the request starts. Both onError and onResponse dismiss it,
        // so it cannot outlive the request.
        showRequestingDialog();
        loadData();
    }

    private void readExtras() {
        // Checking hasExtra first means a missing extra leaves stockQuote unchanged instead of
        // assigning from an absent key.
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            stockQuote = getIntent().getParcelableExtra("extra_stock");
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView6 = (TextView) findViewById(R.id.action_title);
        titleView6.setText(ResourceUtils.getString(R.string.share_holder_title));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 空状态视图
        emptyView = findViewById(R.id.empty_view_for_all);

        // 初始化各区域
        initShareholderChangeSection();
        // Each init method only binds views and sets static titles and text sizes. No section gets
        // data until the request's onResponse.
        initStockSplitSection();
        initBuyBackSection();
        initMainShareholdersSection();
    }

    private void initShareholderChangeSection() {
        TabTitleView shareholderChangeTitle = (TabTitleView) findViewById(R.id.hk_shareholder_change_title);
        shareholderChangeTitle.setData("股本变动", "", false, null);

        shareholderChangeContainer = (RelativeLayout) findViewById(R.id.hk_shareholder_change_titles);
        shareholderChangeListView = (ScrollListView) findViewById(R.id.hk_shareholder_change_list_view);
        // A null divider removes the lines between share-change rows.
        shareholderChangeListView.setDivider(null);
        // The adapter starts empty and is filled only through setShares in onResponse.
        shareholderChangeAdapter = new ShareholderListAdapter(this);
        shareholderChangeListView.setAdapter(shareholderChangeAdapter);
    }

    private void initStockSplitSection() {
        TabTitleView splitTitle = (TabTitleView) findViewById(R.id.hk_stock_split_title);
        splitTitle.setData("拆股并股", "", false, null);

        splitListView = (CommonInfoListView) findViewById(R.id.hk_stock_split_list_view);
        splitLayout = (LinearLayout) findViewById(R.id.hk_stock_split_layout);
        // All three CommonInfoListView sections use the same size of 13 for titles and contents,
        // so their rows look alike.
        splitListView.setContentTextSize(13);
        splitListView.setTitleTextSize(13);

        // 代码相关的三个 TextView
        splitTemporaryCodeView = (TextView) findViewById(R.id.hk_stock_split_temporary_code);
        splitBothCodeView = (TextView) findViewById(R.id.hk_stock_split_both_code);
        splitOriginCodeView = (TextView) findViewById(R.id.hk_stock_split_origin_code);

        // 日期相关的三个 TextView
        splitTemporaryTimeView = (TextView) findViewById(R.id.hk_stock_split_temporary_time);
        splitBothTimeView = (TextView) findViewById(R.id.hk_stock_split_both_time);
        splitOriginTimeView = (TextView) findViewById(R.id.hk_stock_split_origin_time);
    }

    private void initBuyBackSection() {
        TabTitleView buyBackTitle = (TabTitleView) findViewById(R.id.hk_buy_back_title);
        buyBackTitle.setData("回购", "", false, null);

        buyBackListView = (CommonInfoListView) findViewById(R.id.hk_buy_back_list_view);
        buyBackListView.setContentTextSize(13);
        buyBackListView.setTitleTextSize(13);
    }

    private void initMainShareholdersSection() {
        TabTitleView mainShareholdersTitle = (TabTitleView) findViewById(R.id.hk_main_shareholders_title);
        mainShareholdersTitle.setData("主要股东", "", false, null);

        mainShareholdersListView = (CommonInfoListView) findViewById(R.id.hk_main_shareholders_list_view);
        mainShareholdersListView.setContentTextSize(13);
        mainShareholdersListView.setTitleTextSize(13);
    }

    private void loadData() {
        ApiSession.getOrCreateInstance().getHttpClient()
                .fetchHKShareHolderChange(stockQuote.symbol, 5, new HostBoundRequest<HKF10ShareHolderChange>(this) {
                    @Override
                    public void onError(SNBFClientException ec) {
                        // On error only the dialog is closed. Every section keeps its state from
                        // initViews.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(HKF10ShareHolderChange response) {
                        // A null response skips all four sections but still falls through to
                        // dismissLoadingDialog below.
                        if (response != null) {
                            // 股本变动（只显示5条）
                            if (response.getShares() != null && response.getShares().size() > 0) {
                                List<HKF10ShareHolderChange.SharesBean> shares = response.getShares();
                                // For a list of 8 entries, subList(0, 5) gives a view of indices 0
                                // to 4. For 3 entries the original list is passed as is.
                                final List<HKF10ShareHolderChange.SharesBean> subShares =
                                        shares.size() > 5 ? shares.subList(0, 5) : shares;
                                shareholderChangeAdapter.setShares(subShares);
                                emptyView.setVisibility(View.GONE);
                                shareholderChangeContainer.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                shareholderChangeContainer.setVisibility(View.GONE);
                            }

                            // 拆股并股
                            if (response.getSplits() != null && response.getSplits().size() > 0) {
                                // The table gets one row per split. The code and date text views
                                // below, however, read only the first split, at index 0.
                                splitListView.setData(buildSplitRows(response.getSplits()));
                                splitLayout.setVisibility(View.VISIBLE);
                                // The temporary code is put into a string resource template, with
                                // "--" used when the first split has no code.
                                String tCode = String.format(ResourceUtils.getString(R.string.hk_share_holder_temp),
                                        response.getSplits().get(0).getTpastkcode() == null ? "--"
                                                : response.getSplits().get(0).getTpastkcode());
                                splitTemporaryCodeView.setText(tCode);
                                // symbol falls back to "--" so the templates never receive a null.
                                // The same symbol is used in both bCode and oCode.
                                String symbol = stockQuote.symbol == null ? "--" : stockQuote.symbol;
                                String code = response.getSplits().get(0).getTpastkcode() == null ? "--"
                                        : response.getSplits().get(0).getTpastkcode();
                                String bCode = String.format(ResourceUtils.getString(R.string.hk_share_holder_format_one),
                                        symbol, code);
                                splitBothCodeView.setText(bCode);

                                // This template takes only the stock's own symbol, unlike the one
                                // above it, which also takes the temporary code.
                                String oCode = String.format(ResourceUtils.getString(R.string.hk_share_holder_format_two),
                                        symbol);
                                splitOriginCodeView.setText(oCode);

                                // 日期：sdatetpatr, sdateprltr, edateprltr
                                String sdatetpatr = response.getSplits().get(0).getSdatetpatr() == null ? "--"
                                        : DateUtil.format(new Date(response.getSplits().get(0).getSdatetpatr()), "yyyy-MM-dd");
                                splitTemporaryTimeView.setText(sdatetpatr);

                                String sdateprltr = response.getSplits().get(0).getSdateprltr() == null ? "--"
                                        : DateUtil.format(new Date(response.getSplits().get(0).getSdateprltr()), "yyyy-MM-dd");
                                splitBothTimeView.setText(sdateprltr);

                                String edateprltr = response.getSplits().get(0).getEdateprltr() == null ? "--"
                                        : DateUtil.format(new Date(response.getSplits().get(0).getEdateprltr()), "yyyy-MM-dd");
                                splitOriginTimeView.setText(edateprltr);

                            } else {
                                // With no splits, the whole split layout is hidden, including the
                                // code and date views. Stale rows therefore never show.
                                splitLayout.setVisibility(View.GONE);
                            }

                            // 回购
                            if (response.getRepurchase() != null && response.getRepurchase().size() > 0) {
                                // There is no else branch: when the list is null or empty, the
                                // buyback view is neither given data nor hidden. The same holds
                                // for major shareholders below.
                                buyBackListView.setData(buildRepurchaseRows(response.getRepurchase()));
                            }

                            // 主要股东
                            if (response.getHolders() != null && response.getHolders().size() > 0) {
                                mainShareholdersListView.setData(buildHolderRows(response.getHolders()));
                            }
                        }

                        // Runs whether the response was null or not, after all sections are
                        // updated.
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Builds one row per split with three filled columns: release date, explanation and temporary
     * code. Each null field becomes "--". For example, two splits give a 2-by-4 array in which
     * slots 0 to 2 hold text.
     */
    private CharSequence[][] buildSplitRows(List<HKF10ShareHolderChange.SplitsBean> splits) {
        CharSequence[][] rows = new CharSequence[splits.size()][];
        int columnCount = 3;

        for (int row = 0; row < splits.size(); row++) {
            HKF10ShareHolderChange.SplitsBean split = splits.get(row);
            // Each row array has columnCount + 1 = 4 slots, but the loop fills only indices 0 to
            // 2, so the last slot stays null.
            CharSequence[] r = new CharSequence[columnCount + 1];
            // The col branches map column indexes to fields in order, so reordering them here
            // reorders the table columns.
            for (int col = 0; col < columnCount; col++) {
                if (col == 0) {
                    String date = split.getFrlsdateinfo() == null ? "--"
                            : DateUtil.format(new Date(split.getFrlsdateinfo()), "yyyy-MM-dd");
                    r[col] = date;
                } else if (col == 1) {
                    String explain = split.getExplain() == null ? "--" : split.getExplain();
                    r[col] = explain;
                } else if (col == 2) {
                    String code = split.getTpastkcode() == null ? "--" : split.getTpastkcode();
                    r[col] = code;
                }
            }
            rows[row] = r;
        }

        return rows;
    }

    /**
     * Builds one row per buyback with three filled columns: buyback date as yyyy-MM-dd,
     * repurchased share count, and average, both passed through NumberFormatter.formatWan. Null
     * fields become "--".
     */
    private CharSequence[][] buildRepurchaseRows(List<HKF10ShareHolderChange.RepurchaseBean> repurchase) {
        CharSequence[][] rows = new CharSequence[repurchase.size()][];
        int columnCount = 3;

        for (int row = 0; row < repurchase.size(); row++) {
            HKF10ShareHolderChange.RepurchaseBean rp = repurchase.get(row);
            // Sized the same way as the split rows: four slots, of which the loop fills the first
            // three.
            CharSequence[] r = new CharSequence[columnCount + 1];
            for (int col = 0; col < columnCount; col++) {
                if (col == 0) {
                    String rpDate = rp.getRpdate() == null ? "--"
                            : DateUtil.format(new Date(rp.getRpdate()), "yyyy-MM-dd");
                    r[col] = rpDate;
                } else if (col == 1) {
                    String numrpdsh = rp.getNumrpdsh() == null ? "--"
                            : NumberFormatter.formatWan(rp.getNumrpdsh());
                    r[col] = numrpdsh;
                } else if (col == 2) {
                    String avg = rp.getAvg() == null ? "--"
                            : NumberFormatter.formatWan(rp.getAvg());
                    r[col] = avg;
                }
            }
            rows[row] = r;
        }

        return rows;
    }

    /**
     * Builds one row per major shareholder with three filled columns: name, number of shares
     * through formatWan, and percentage. The percentage goes through formatPercentZeroAsDefault
     * with 2 decimal places. Null fields show "--".
     */
    private CharSequence[][] buildHolderRows(List<HKF10ShareHolderChange.HoldersBean> mainShareHolders) {
        CharSequence[][] rows = new CharSequence[mainShareHolders.size()][];
        int columnCount = 3;

        for (int row = 0; row < mainShareHolders.size(); row++) {
            HKF10ShareHolderChange.HoldersBean sh = mainShareHolders.get(row);
            CharSequence[] r = new CharSequence[columnCount + 1];
            for (int col = 0; col < columnCount; col++) {
                if (col == 0) {
                    String nameOgdis = sh.getShhname_ogdis() == null ? "--" : sh.getShhname_ogdis();
                    r[col] = nameOgdis;
                } else if (col == 1) {
                    String numrts = sh.getNumrts() == null ? "--"
                            : NumberFormatter.formatWan(sh.getNumrts());
                    r[col] = numrts;
                } else if (col == 2) {
                    String pctishg = sh.getPctishg() == null ? "--"
                            : NumberFormatter.formatPercentZeroAsDefault(sh.getPctishg().doubleValue(), 2);
                    r[col] = pctishg;
                }
            }
            rows[row] = r;
        }

        return rows;
    }

    /**
     * In night mode the night style is set directly and the base applyTheme is not called. In day
     * mode the base class picks the theme.
     */
    @Override
    protected void applyTheme() {
        ThemeManager themeManager = ThemeManager.getInstance();
        if (themeManager.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
