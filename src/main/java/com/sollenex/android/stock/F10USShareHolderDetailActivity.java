/*
 * Shows a US stock's shareholder data in three sections: share capital changes, stock splits and
 * main shareholders. onCreate reads the StockQuote extra, sets up each section's title and list,
 * shows a loading dialog and sends one request for the quote's symbol. That one response carries
 * all three lists. Share changes go to a list adapter, capped at five rows. Splits and holders
 * become CharSequence rows for CommonInfoListView. Both the success and the error callback dismiss
 * the dialog.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.ShareHolderChangeAdapter;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.USF10ShareHolderChange;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.ScrollListView;
import com.sollenex.android.stock.view.TabTitleView;

import java.util.Date;
import java.util.List;

public class F10USShareHolderDetailActivity extends BaseActivity {

    /**
     * Read from the "extra_stock" extra; loadShareHolderData reads its symbol directly, so launch
     * must supply a quote.
     */
    private StockQuote stockQuote;

    private ImageView backButton;

    private TextView titleView;

    private ScrollListView shareChangeList;

    private CommonInfoListView splitList;

    private CommonInfoListView holderList;

    /**
     * Created once in initShareChangeSection and given new items by each successful response.
     */
    private ShareHolderChangeAdapter shareChangeAdapter;

    /**
     * Toggled only by the share change result, always to the opposite state of the column titles
     * row.
     */
    private View emptyView;

    private RelativeLayout shareChangeTitles;

    private final String simpleClassName = F10USShareHolderDetailActivity.class.getSimpleName();

    /**
     * The extra key must match the one readExtras reads; the quote travels as a Parcelable.
     */
    public static void launch(Context context, StockQuote stockQuote) {
        Intent intent = new Intent(context, F10USShareHolderDetailActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_us_share_holder_detail);
        getSupportActionBar().hide();


        // The quote must be read before the request uses its symbol, and the views found before
        // the response writes to them.
        readExtras();
        initViews();
        showLoadingDialog();
        loadShareHolderData();
    }

    private void readExtras() {
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            stockQuote = getIntent().getParcelableExtra("extra_stock");
        }
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText(ResourceUtils.getString(R.string.share_holder_title));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = findViewById(R.id.empty_view_for_all);
        initShareChangeSection();
        initSplitSection();
        initHolderSection();
    }

    private void initShareChangeSection() {
        TabTitleView shareChangeTitle = (TabTitleView) findViewById(R.id.us_shareholder_change_title);
        shareChangeTitle.setData("股本变动", "", false, null);
        shareChangeTitles = (RelativeLayout) findViewById(R.id.us_shareholder_change_titles);

        shareChangeList = (ScrollListView) findViewById(R.id.us_shareholder_change_list_view);
        shareChangeList.setDivider(null);
        shareChangeAdapter = new ShareHolderChangeAdapter(this);
        shareChangeList.setAdapter(shareChangeAdapter);
    }

    private void initSplitSection() {
        TabTitleView splitTitle = (TabTitleView) findViewById(R.id.us_stock_split_title);
        splitTitle.setData("拆股并股", "", false, null);
        splitList = (CommonInfoListView) findViewById(R.id.us_stock_split_list_view);
        // Body and title text both use size 13, matching the holder list.
        splitList.setContentTextSize(13);
        splitList.setTitleTextSize(13);
    }

    private void initHolderSection() {
        TabTitleView holderTitle = (TabTitleView) findViewById(R.id.us_main_shareholders_title);
        holderTitle.setData("主要股东", "", false, null);
        holderList = (CommonInfoListView) findViewById(R.id.us_main_shareholders_list_view);
        holderList.setContentTextSize(13);
        holderList.setTitleTextSize(13);
    }

    private void loadShareHolderData() {
        // One request returns all three sections; the symbol and 5 are passed as its arguments.
        ApiSession.getOrCreateInstance().getHttpClient().getUSShareHolderChange(stockQuote.symbol, 5,
                new HostBoundRequest<USF10ShareHolderChange>(F10USShareHolderDetailActivity.this) {
                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(USF10ShareHolderChange result) {
                        if (result != null) {
                            if (result.getSharechg() != null && result.getSharechg().size() > 0) {
                                //股本变动最多显示5条
                                List<USF10ShareHolderChange.SharechgBean> sharechg = result.getSharechg();
                                List<USF10ShareHolderChange.SharechgBean> historys = sharechg;
                                // subList returns a view of the first five entries rather than a
                                // copy; 8 entries give items 0 to 4.
                                if (sharechg.size() > 5) {
                                    historys = sharechg.subList(0, 5);
                                }

                                shareChangeAdapter.setItems(historys);
                                emptyView.setVisibility(View.GONE);
                                shareChangeTitles.setVisibility(View.VISIBLE);

                            } else {
                                // With no share changes the empty view is shown and the column
                                // titles hidden.
                                emptyView.setVisibility(View.VISIBLE);
                                shareChangeTitles.setVisibility(View.GONE);
                            }

                            // Splits and holders are only set when non-empty; otherwise those
                            // lists keep what they already show.
                            if (result.getSplits() != null && result.getSplits().size() > 0) {
                                splitList.setData(buildSplitRows(result.getSplits()));
                            }
                            if (result.getHolders() != null && result.getHolders().size() > 0) {
                                holderList.setData(buildHolderRows(result.getHolders()));
                            }
                        }
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * One row per split: explanation, effective date and ex-rights date, with the dates taken as
     * millisecond timestamps and shown as yyyy-MM-dd; each null value becomes "--".
     */
    private CharSequence[][] buildSplitRows(List<USF10ShareHolderChange.SplitsBean> splitList) {
        CharSequence[][] result = new CharSequence[splitList.size()][];
        for (int i = 0; i < splitList.size(); i++) {
            USF10ShareHolderChange.SplitsBean info = splitList.get(i);
            CharSequence[] sequences = new CharSequence[4];
            for (int j = 0; j < 3; j++) {
                if (j == 0) {
                    sequences[j] = info.getExplain() == null ? "--" : info.getExplain();
                } else if (j == 1) {
                    sequences[j] = info.getSplit_valid_date() == null ? "--" : DateUtil.format(new Date(info.getSplit_valid_date()), "yyyy-MM-dd");
                } else if (j == 2) {
                    sequences[j] = info.getExright_date() == null ? "--" : DateUtil.format(new Date(info.getExright_date()), "yyyy-MM-dd");
                }
            }
            result[i] = sequences;
        }
        return result;
    }

    /**
     * One row per holder: name, shares held via formatCount, held ratio at 2 decimals via
     * formatRatio, and the colored change cell; nulls in the first three columns become "--".
     */
    private CharSequence[][] buildHolderRows(List<USF10ShareHolderChange.HoldersBean> holderList) {
        CharSequence[][] result = new CharSequence[holderList.size()][];
        for (int i = 0; i < holderList.size(); i++) {
            USF10ShareHolderChange.HoldersBean info = holderList.get(i);
            CharSequence[] sequences = new CharSequence[4];
            for (int j = 0; j < 4; j++) {
                if (j == 0) {
                    sequences[j] = info.getReporter_name() == null ? "--" : info.getReporter_name();
                } else if (j == 1) {
                    sequences[j] = info.getShare_held_num() == null ? "--" : NumberFormatter.formatCount(info.getShare_held_num());
                } else if (j == 2) {
                    sequences[j] = info.getTotal_held_ratio_dsclsr_value() == null ? "--" : NumberFormatter.formatRatio(info.getTotal_held_ratio_dsclsr_value().doubleValue(), 2);
                } else if (j == 3) {
                    // formatChange handles a null change itself, so no "--" check is made here.
                    sequences[j] = formatChange(info.getChg());
                }
            }
            result[i] = sequences;
        }
        return result;
    }


    /**
     * Night mode switches to the night style; otherwise the base class chooses the theme.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightTheme()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }


    /**
     * A null change marks a holder with no prior position and gets the new-holder label. A change
     * that formats to "0.00%" at two decimals is labelled unchanged, and anything else is shown as
     * a signed percent.
     */
    private CharSequence formatChange(Double change) {
        String span = "";
        if (change == null) {
            span = "新进股东";
        } else {
            if (TextUtils.equals(NumberFormatter.formatPercent(change, 2), "0.00%")) {
                span = "不变";
            } else {
                span = NumberFormatter.formatSignedPercent(change, 2);
            }
        }
        // The color comes from the raw value, so a near-zero change labelled unchanged still
        // follows its own sign, and a new holder is colored as a change of 1.00 would be.
        int color = StockColorScheme.getInstance().getChangeColor(change == null ? 1.00 : change);
        return colorText(span, color);
    }

    private CharSequence colorText(String text, int color) {
        Spannable span = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // The span covers the whole text; EXCLUSIVE_EXCLUSIVE keeps it from spreading to text
        // later inserted at either end.
        span.setSpan(colorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

}
