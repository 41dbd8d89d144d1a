/*
 * Shows a stock's operating review text under a tab title, fetched from the API for the quote
 * passed in the arguments. getInstance stores the quote in the argument bundle, onCreateView reads
 * it back, and onViewCreated binds the views, sets a title without a date and starts the request.
 * The response callback either switches to the empty/error container through handleAllEmpty(true),
 * or shows the text, puts the report date beside the title and fills in the first item's
 * explanation. Tapping the title opens a web page for the symbol and logs a tracking event;
 * refresh repeats the same request.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.StockTypeUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.Router;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.TabTitleView;

public class F10BusinessAnalysisFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreateView; it stays null when there are no arguments, and then
     * no request is ever sent.
     */
    private StockQuote quote;
    private TabTitleView tabTitleView;
    private TextView businessAnalysisTextView; // 经营评述
    private LinearLayout emptyErrorViewContainer; // 评述总结容器&异常层的容器
    private LinearLayout emptyErrorView; // 异常层

    /**
     * The quote goes into the argument bundle under "quote", which Android keeps when it
     * re-creates the fragment, so onCreateView can always read it back from there.
     */
    public static F10BusinessAnalysisFragment getInstance(StockQuote quote) {
        F10BusinessAnalysisFragment fragment = new F10BusinessAnalysisFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }
        return inflater.inflate(R.layout.fragment_f10_business_analysis, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tabTitleView = (TabTitleView) findViewById(R.id.business_analysis_title);
        businessAnalysisTextView = (TextView) findViewById(R.id.business_analysis_content);
        // Starts with an empty second text; the report date replaces it once a response carries
        // one.
        setTabTitleText("经营评述","");

        emptyErrorViewContainer = (LinearLayout) findViewById(R.id.empty_view_for_all);
        emptyErrorView = (LinearLayout) findViewById(R.id.empty_data_ll);
        // Must run after the views are bound, because both callbacks write to the text view and
        // the empty container.
        requestBusinessAnalysis();
    }

    /**
     * Each call installs a new click listener together with the texts; the listener reads quote
     * only when clicked, so the link uses the symbol and type name current at that moment.
     */
    private void setTabTitleText(String title1, String title2) {
        tabTitleView.setData(title1, title2, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The relative path is built from the symbol and the type name, passed through
                // UrlBuilder.buildWebUrl, and then opened by Router.
                String url = "/stock/analysis?symbol=" + quote.symbol + "&type=" + StockTypeUtil.getTypeName(quote.type);
                Router.open(UrlBuilder.buildWebUrl(url), getContext());
                TrackEvent event = new TrackEvent(1600, 89);
                event.addProperty("bar_name", "经营评述");
                EventTracker.track(event);
            }
        });
    }

    /**
     * 请求经营评述相关数据
     */
    private void requestBusinessAnalysis() {
        // Without a quote there is no symbol to ask for, so the views keep the state they were
        // inflated with.
        if (quote == null) {
            return;
        }
        String typeString = StockTypeUtil.getTypeName(quote.type);
        // The return value is discarded; the call is made before getHttpClient is used.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchBusinessAnalysis(quote.symbol, typeString, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onFailure(SNBFClientException exception) {
                handleAllEmpty(true);
            }

            @Override
            public void onSuccess(JsonObject entity) {
                if (entity != null) {
                    // A missing or non-object "data" counts as no data: the text is hidden and the
                    // empty/error container is shown.
                    if (entity.get("data") == null || !entity.get("data").isJsonObject()) {
                        handleAllEmpty(true);
                        return;
                    }
                    JsonObject jsonObject = entity.getAsJsonObject("data");
                    JsonArray jsonArray = jsonObject.getAsJsonArray("items");
                    // An absent or empty items array returns without changing visibility, so
                    // whatever was showing before (the inflated state or an earlier result) stays
                    // on screen.
                    if (jsonArray == null || TextUtils.equals("{}", jsonArray.toString()) || jsonArray.size() <= 0) {
                        return;
                    } else {
                        // At least one item is present: the text view is shown and the empty
                        // container hidden before any field is read.
                        handleAllEmpty(false);
                    }
                    // Only the first item is used; any further items are ignored.
                    JsonObject jsonbf = jsonArray.get(0).getAsJsonObject();

                    // "--" is passed as the third argument and compared against below, so an empty
                    // value or one equal to "--" leaves the title as it was.
                    String reportDate = JsonParser2.getString(jsonbf, "report_date", "--");//报告期时间
                    if (!TextUtils.isEmpty(reportDate) && !TextUtils.equals(reportDate, "--")) {
                        setTabTitleText("经营评述",reportDate);
                    }

                    String operatingAnalysisExplain = JsonParser2.getString(jsonbf, "operating_analysis_explain", "--"); //经营评述
                    // The same rule applies here: an empty or "--" explanation keeps the text that
                    // was already shown.
                    if (!TextUtils.isEmpty(operatingAnalysisExplain) && !TextUtils.equals(operatingAnalysisExplain, "--")) {
                        businessAnalysisTextView.setText(operatingAnalysisExplain);
                    }


                } else {
                    // A null body is handled like a failure.
                    handleAllEmpty(true);
                }
            }
        });
    }

    /**
     * 当所有有效数据为空时的显示逻辑
     */
    private void handleAllEmpty(boolean is) {
        // true shows the empty/error container and hides the text; false does the reverse, so the
        // two are always in opposite states.
        businessAnalysisTextView.setVisibility(is ? View.GONE : View.VISIBLE);
        emptyErrorViewContainer.setVisibility(is ? View.VISIBLE : View.GONE);
    }
    /**
     * Sends the request again; the title and text are overwritten only when the new response has
     * values for them.
     */
    public void refresh() {
        requestBusinessAnalysis();
    }
}
