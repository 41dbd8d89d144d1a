/*
 * Shows a table of financial report PDFs for one stock, with up to three rows for three years and
 * columns two to five for report types 1 to 4. onCreateView binds the rows and then requests the
 * report list. On success the data.items array is parsed into FinanceReportBean objects and
 * renderRowData fills the rows in order. Each report found replaces its column's text with an icon
 * that opens the report URL in WebViewActivity and records a tracking event. Errors and malformed
 * responses leave the table as laid out.
 */
package com.sollenex.android.stock.finance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.bean.FinanceReportBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.TabTitleView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 财报
 */
public class FinanceReportFragment extends BaseFragment {
    /**
     * Key shared by newInstance and onCreate for the stock argument.
     */
    private static final String ARG_PARAM_STOCK = "arg_param_stock";
    private TabTitleView tabTitleView;
    /**
     * Read in onCreate; requestFinanceReport uses its symbol.
     */
    private StockQuote stockQuote;
    private LinearLayout rowOneRootView;
    private LinearLayout rowTwoRootView;
    private LinearLayout rowThreeRootView;
    private TextView rowOneYear;
    private TextView rowTwoYear;
    private TextView rowThreeYear;


    public FinanceReportFragment() {
        // Required empty public constructor
    }

    public static FinanceReportFragment newInstance(StockQuote stockQuote) {
        FinanceReportFragment fragment = new FinanceReportFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_STOCK, stockQuote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable(ARG_PARAM_STOCK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(R.layout.fragment_finance_report, container, false);
        // The rows have to be bound before the request, because the response callback writes into
        // them.
        initView(convertView);
        requestFinanceReport();
        return convertView;
    }

    /**
     * Each row uses the same child ids, so every lookup is scoped to its row; column_one in each
     * row holds the year.
     */
    private void initView(View convertView) {
        tabTitleView = (TabTitleView) convertView.findViewById(R.id.finance_report_title);
        tabTitleView.setData("财务报表查看", "", false, null);

        rowOneRootView = (LinearLayout) convertView.findViewById(R.id.row_one);
        rowTwoRootView = (LinearLayout) convertView.findViewById(R.id.row_two);
        rowThreeRootView = (LinearLayout) convertView.findViewById(R.id.row_three);

        rowOneYear = (TextView) rowOneRootView.findViewById(R.id.column_one);
        rowTwoYear = (TextView) rowTwoRootView.findViewById(R.id.column_one);
        rowThreeYear = (TextView) rowThreeRootView.findViewById(R.id.column_one);
    }

    private void requestFinanceReport() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchFinanceReports(stockQuote.symbol, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException e) {

            }

            @Override
            public void onSuccess(JsonObject response) {
                if (response == null) return;
                try {
                    // A response without a data object is ignored; a missing items array gives
                    // null, so nothing is rendered.
                    if (!response.has("data") || !response.get("data").isJsonObject()) return;
                    JsonArray arr = response.getAsJsonObject("data").getAsJsonArray("items");
                    if (arr != null) {
                        // The TypeToken keeps the generic element type so Gson builds
                        // FinanceReportBean objects rather than plain maps.
                        Type listType = new TypeToken<List<FinanceReportBean>>() {
                        }.getType();
                        List<FinanceReportBean> reportBeen = GsonUtil.getGson().fromJson(arr.toString(), listType);
                        renderRowData(reportBeen);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Entries fill the rows in list order and any beyond the third are skipped. Within a year,
     * type 1 goes to column two, 2 to three, 3 to four and 4 to five; other types are skipped. For
     * example, a first year with types 1 and 4 shows icons in columns two and five of row one
     * only.
     */
    private void renderRowData(List<FinanceReportBean> reports) {
        if (reports != null && reports.size() > 0) {
            for (int i = 0; i < reports.size(); i++) {
                FinanceReportBean reportBean = reports.get(i);
                List<FinanceReportBean.Report> items = reportBean.getReports();
                if (i == 0) {
                    rowOneYear.setText(reportBean.getYear());
                    for (int j = 0; j < items.size(); j++) {
                        FinanceReportBean.Report item = items.get(j);
                        if (item.getType() == 4) {
                            setPDFIconAndText(rowOneRootView.findViewById(R.id.column_five_icon), rowOneRootView.findViewById(R.id.column_five_text), item.getReportUrl());
                        } else if (item.getType() == 3) {
                            setPDFIconAndText(rowOneRootView.findViewById(R.id.column_four_icon), rowOneRootView.findViewById(R.id.column_four_text), item.getReportUrl());
                        } else if (item.getType() == 2) {
                            setPDFIconAndText(rowOneRootView.findViewById(R.id.column_three_icon), rowOneRootView.findViewById(R.id.column_three_text), item.getReportUrl());
                        } else if (item.getType() == 1) {
                            setPDFIconAndText(rowOneRootView.findViewById(R.id.column_two_icon), rowOneRootView.findViewById(R.id.column_two_text), item.getReportUrl());
                        }
                    }

                } else if (i == 1) {
                    rowTwoYear.setText(reportBean.getYear());
                    for (int j = 0; j < items.size(); j++) {
                        FinanceReportBean.Report item = items.get(j);
                        if (item.getType() == 4) {
                            setPDFIconAndText(rowTwoRootView.findViewById(R.id.column_five_icon), rowTwoRootView.findViewById(R.id.column_five_text), item.getReportUrl());
                        } else if (item.getType() == 3) {
                            setPDFIconAndText(rowTwoRootView.findViewById(R.id.column_four_icon), rowTwoRootView.findViewById(R.id.column_four_text), item.getReportUrl());
                        } else if (item.getType() == 2) {
                            setPDFIconAndText(rowTwoRootView.findViewById(R.id.column_three_icon), rowTwoRootView.findViewById(R.id.column_three_text), item.getReportUrl());
                        } else if (item.getType() == 1) {
                            setPDFIconAndText(rowTwoRootView.findViewById(R.id.column_two_icon), rowTwoRootView.findViewById(R.id.column_two_text), item.getReportUrl());
                        }
                    }
                } else if (i == 2) {
                    rowThreeYear.setText(reportBean.getYear());
                    for (int j = 0; j < items.size(); j++) {
                        FinanceReportBean.Report item = items.get(j);
                        if (item.getType() == 4) {
                            setPDFIconAndText(rowThreeRootView.findViewById(R.id.column_five_icon), rowThreeRootView.findViewById(R.id.column_five_text), item.getReportUrl());
                        } else if (item.getType() == 3) {
                            setPDFIconAndText(rowThreeRootView.findViewById(R.id.column_four_icon), rowThreeRootView.findViewById(R.id.column_four_text), item.getReportUrl());
                        } else if (item.getType() == 2) {
                            setPDFIconAndText(rowThreeRootView.findViewById(R.id.column_three_icon), rowThreeRootView.findViewById(R.id.column_three_text), item.getReportUrl());
                        } else if (item.getType() == 1) {
                            setPDFIconAndText(rowThreeRootView.findViewById(R.id.column_two_icon), rowThreeRootView.findViewById(R.id.column_two_text), item.getReportUrl());
                        }
                    }
                }
            }

        }
    }

    /**
     * Swaps the column's text for its icon and binds the click to this report's URL; it runs once
     * for each report found.
     */
    private void setPDFIconAndText(View icon, View text, final String reportUrl) {
        icon.setVisibility(View.VISIBLE);
        text.setVisibility(View.GONE);
        icon.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                // The URL goes to WebViewActivity under the extra "extra_url_path", and the
                // tracking event is sent after the activity starts.
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("extra_url_path", reportUrl);
                getContext().startActivity(intent);
                TrackEvent trackEvent = new TrackEvent(1600, 95);
                EventTracker.track(trackEvent);
            }
        });
    }

}
