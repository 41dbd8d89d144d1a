/*
 * Shows a fund's basic details. onHandleParams derives the fund code from the quote symbol. onShow
 * fetches once and afterwards redraws from the FundDetail cached in mRsp. refreshFragment requests
 * the fund detail and, when result_code is 0, parses the "data" object, caches it and fills the
 * text views that initView looks up.
 */
package com.sollenex.android.stock.stockdetail.subpage.f10;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.model.fund.FundDetail;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.BaseSDItemPage;
import com.sollenex.android.stock.stockdetail.TabPageController;

public class SDPageF10SimpleFragment extends BaseSDItemPage {

    /**
     * Used both as the log tag and as the tracked "type" property.
     */
    final String TAG = "fund";
    String mCode;
    /**
     * The cached response. It stays null until the first reply with result_code 0, so onShow keeps
     * requesting until then.
     */
    FundDetail mRsp;
    private NestedScrollView scrollView;

    TextView name, code, type, time, amount, star, manager, company, bank;

    public static SDPageF10SimpleFragment getInstance(StockQuote mStockQuote, TabPageController.TabTitle tabTitle) {
        SDPageF10SimpleFragment snbFundDetailFragment = new SDPageF10SimpleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", mStockQuote);
        bundle.putString("title", tabTitle.value);
        snbFundDetailFragment.setArguments(bundle);
        return snbFundDetailFragment;
    }

    @Override
    public void onHandleParams() {
        super.onHandleParams();
        if (stockQuote != null) {
            // Lowercases the symbol, then strips every "f"; for example, "F000001" gives mCode
            // "000001".
            mCode = stockQuote.symbol.toLowerCase().replace("f", "");
        }
    }

    @Override
    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {
        if (mRsp == null) {
            refreshFragment();
        } else {
            refreshUI();
        }

        TrackEvent event = new TrackEvent(1600, 105);
        // The symbol is rebuilt by prefixing F to mCode. This is tracked on every show, whether
        // the data is cached or not.
        event.addProperty("symbol", "F" + mCode);
        event.addProperty("type", TAG);
        EventTracker.track(event);
    }

    @Override
    public void onRefresh() {
        refreshFragment();
    }

    public void refreshFragment() {
        ApiSession
                .getOrCreateInstance()
                .getHttpClient()
                .getFundDetail(mCode, new HttpCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // A missing or nonzero result_code leaves mRsp and the views unchanged.
                        if (data.has("result_code") && data.get("result_code").getAsInt() == 0) {
                            FundDetail rsp = GsonUtil.getGson().fromJson(data.get("data")
                                    .getAsJsonObject(), FundDetail.class);
                            mRsp = rsp;
                            refreshUI();
                        }
                    }

                    @Override
                    public void onFailure(SNBFClientException exception) {
                        // A failure is only logged; the user sees no message.
                        Logger2.debug(TAG, exception.getLocalizedMessage());
                    }
                });
    }


    void refreshUI() {
        // Covers calls from onShow that arrive before any data.
        if (mRsp == null) {
            return;
        }
        name.setText(mRsp.fd_name);
        // The F prefix is added back to the response's fd_code for display.
        code.setText("F" + mRsp.fd_code);
        type.setText(mRsp.type_desc);
        time.setText(mRsp.found_date);
        amount.setText(mRsp.totshare);
        star.setText(mRsp.rating_desc);
        manager.setText(mRsp.manager_name);
        company.setText(mRsp.keeper_name);
        bank.setText(mRsp.trup_name);
    }

    @Override
    public int getLayout() {
        return R.layout.fund_simple_info;
    }

    @Override
    public void initView() {
        // Binds the scroll view used by scrollToTop and the nine text views that refreshUI fills.
        scrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        name = (TextView) findViewById(R.id.fund_name);
        code = (TextView) findViewById(R.id.fund_code);
        type = (TextView) findViewById(R.id.fund_type);
        time = (TextView) findViewById(R.id.fund_up_time);
        amount = (TextView) findViewById(R.id.fund_amount);
        star = (TextView) findViewById(R.id.fund_star);
        manager = (TextView) findViewById(R.id.fund_manager);
        company = (TextView) findViewById(R.id.fund_company);
        bank = (TextView) findViewById(R.id.fund_bank);
    }
}
