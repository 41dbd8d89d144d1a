/*
 * Shows a fund's recent value history as a short list of dated rows and opens a full history
 * screen when the title is tapped. onHandleParams derives the fund code mCode from the quote
 * symbol. onFirstShow fetches page 1, parses the items into mRsp and calls refreshUI, which
 * rebuilds the rows from mRsp. The title click sends a tracking event and starts
 * FundNavHistoryActivity with the same code, so both the fetch and the click rely on mCode being
 * set first.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.model.fund.NavHistoryItem;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fund.FundNavHistoryActivity;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.BaseSDItemPage;
import com.sollenex.android.stock.stockdetail.TabPageController;

import java.util.ArrayList;
import java.util.List;

public class SDPageFundHistoryFragment extends BaseSDItemPage {
    final String TAG = "fund";
    /**
     * Fund code with every "f" removed; the tracking event puts "F" back in front.
     */
    String mCode;

    LinearLayout mItems;
    /**
     * Latest parsed page of history items; null until the first successful response, and while
     * null refreshUI does nothing.
     */
    List<NavHistoryItem> mRsp;
    private NestedScrollView scrollView;

    /**
     * Starts at 1 and is overwritten by the response's current_page when present.
     */
    int currentpage = 1;
    StockColorScheme stockColor = StockColorScheme.getInstance();

    public static SDPageFundHistoryFragment getInstance(StockQuote stockQuote, TabPageController.TabTitle tabTitle) {
        SDPageFundHistoryFragment kLineFragment = new SDPageFundHistoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putString("title", tabTitle.value);
        kLineFragment.setArguments(args);
        return kLineFragment;
    }

    @Override
    public void onHandleParams() {
        super.onHandleParams();
        if (stockQuote != null) {
            // Lower-cases the symbol and removes every "f", e.g. "F000123" becomes "000123".
            mCode = stockQuote.symbol.toLowerCase().replace("f", "");
        }
    }

    @Override
    public int getLayout() {
        return R.layout.stock_detail_fund_history;
    }

    @Override
    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onFirstShow() {
        // History loads when the tab is first shown rather than in initView, always starting from
        // page 1.
        getFunddetail(1);
    }

    @Override
    public void initView() {
        scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        mItems = (LinearLayout) findViewById(R.id.items);

        findViewById(R.id.history_nav_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracks the tap with event ids 1600 and 104, the symbol rebuilt as "F" plus
                // mCode, and type "fund".
                TrackEvent event = new TrackEvent(1600, 104);
                event.put("symbol", "F" + mCode);
                event.put("type", "fund");
                EventTracker.track(event);
                Intent intent = new Intent(getContext(), FundNavHistoryActivity.class);
                intent.putExtra("code", mCode);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    void refreshUI() {
        if (mRsp == null) {
            return;
        }
        // Clears the old rows first so that a later response replaces the list instead of
        // appending to it.
        mItems.removeAllViews();
        View view;
        // show at most the first five entries
        for (int i = 0; i < 5 && i < mRsp.size(); i++) {
            view = createItem(mRsp.get(i));
            mItems.addView(view);
        }
    }

    View createItem(NavHistoryItem item) {
        // Inflates with attachToRoot false so the row gets layout params from mItems but is
        // attached only by the caller's addView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fund_history_item, mItems, false);
        ((TextView) view.findViewById(R.id.date)).setText(item.date);
        ((TextView) view.findViewById(R.id.nav)).setText(item.nav);
        // A non-numeric or null percentage throws here; the exception is caught, so the row still
        // shows date and nav and the gain cell keeps its layout text.
        try {
            Double percentage = Double.valueOf(item.percentage);
            // Only positive values get an explicit plus sign, since negatives already carry a
            // minus. Example: 1.234 gives "+1.23%", -0.5 gives "-0.50%", and 0 gives "0.00%".
            String prefix = percentage > 0 ? "+" : "";
            ((TextView) view.findViewById(R.id.gain)).setText(prefix + String.format("%.2f", percentage) + "%");
            ((TextView) view.findViewById(R.id.gain)).setTextColor(stockColor.getChangeColor(percentage));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    void getFunddetail(int page) {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchFundNavHistory(mCode, page, new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject rsp) {
                // Only result_code 0 counts as success; any other code, or no code, leaves mRsp
                // and the rows unchanged.
                if (rsp.has("result_code") && rsp.get("result_code").getAsInt() == 0) {
                    JsonObject data = rsp.get("data").getAsJsonObject();
                    if (data.has("current_page")) {
                        currentpage = data.get("current_page").getAsInt();
                    }
                    // The anonymous TypeToken subclass keeps the generic ArrayList<NavHistoryItem>
                    // type at runtime, so Gson can build typed items from the items array.
                    List<NavHistoryItem> items = GsonUtil.getGson().fromJson(data.get("items"), new TypeToken<ArrayList<NavHistoryItem>>() {
                    }.getType());
                    mRsp = items;
                    refreshUI();
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                // Errors are only logged under the fund tag, and the list on screen stays as it
                // was.
                Logger2.debug(TAG, error.getLocalizedMessage());
            }
        });
    }

}
