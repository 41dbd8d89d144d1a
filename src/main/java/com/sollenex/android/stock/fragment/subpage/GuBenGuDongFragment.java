/*
 * Shows five F10UnitView sections of shareholder data for one stock, which is passed as a
 * parcelable argument. Once the view exists, a JSON asset is read on the IO worker. The main
 * thread then binds each section to its config string, and only after all five bind does it send
 * the shareholder request. The response fills three sections from the "list" array and "enddate"
 * of their nested objects, while the other two sections receive the whole response. The fragment
 * must be built through newInstance so that the argument exists when the view is created.
 */
package com.sollenex.android.stock.fragment.subpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.AssetUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.view.F10UnitView;

import org.json.JSONObject;

public class GuBenGuDongFragment extends BaseFragment {

    public static final String EXTRA_STOCK = "extra_stock";
    private F10UnitView shareInfoUnitView;
    private F10UnitView tenlargestShareholderUnitView;
    private F10UnitView negotiableShareholderUnitView;
    private F10UnitView limskHolderUnitView;
    private F10UnitView fundHoldingUnitView;
    private StockQuote mStockQuote;

    /**
     * Stores the quote under EXTRA_STOCK, where onViewCreated reads it back. A fragment built any
     * other way has no arguments and fails on that read.
     */
    public static GuBenGuDongFragment newInstance(StockQuoteV4 stock) {
        GuBenGuDongFragment fragment = new GuBenGuDongFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_STOCK, stock);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stock_detail_f10_gubengudong, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The quote's name supplies the title, and its symbol is later sent with the request.
        mStockQuote = getArguments().getParcelable(EXTRA_STOCK);
        setTitle(mStockQuote.name + "—" + getString(R.string.gubengudong));
        shareInfoUnitView = (F10UnitView) findViewById(R.id.share_info);
        tenlargestShareholderUnitView = (F10UnitView) findViewById(R.id.tenlargest_shareholder);
        negotiableShareholderUnitView = (F10UnitView) findViewById(R.id.negotiable_shareholder);
        limskHolderUnitView = (F10UnitView) findViewById(R.id.limsk_holder);
        fundHoldingUnitView = (F10UnitView) findViewById(R.id.fund_holding);

        // The asset is read off the main thread, and loadConfig switches back to the main thread
        // before it touches any view.
        ThreadUtils.ioWorker.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                loadConfig();
            }
        });
    }

    private void loadConfig(){
        final String content = AssetUtil.readAssetAsString("f10_subpage_gubengudong_config.json");
        ThreadUtils.mainThreadWorker.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                // Empty or missing asset content stops here, so no section is bound and no request
                // is sent.
                if (TextUtils.isEmpty(content)) return;

                try {
                    // getString throws when a key is absent. The catch below then skips
                    // requestData, while any sections bound before the missing key stay bound.
                    JSONObject jsonObject = new JSONObject(content);
                    shareInfoUnitView.bindUnit("share_info", jsonObject.getString("share_info"));
                    negotiableShareholderUnitView.bindUnit("negotiable_shareholder", jsonObject.getString("negotiable_shareholder"));
                    tenlargestShareholderUnitView.bindUnit("tenlargest_shareholder", jsonObject.getString("tenlargest_shareholder"));
                    fundHoldingUnitView.bindUnit("fund_holding",jsonObject.getString("fund_holding"));
                    limskHolderUnitView.bindUnit("limskholder",jsonObject.getString("limskholder"));
                    // The data request runs only after every section has its config, so the
                    // setData calls land on units that are already configured.
                    requestData();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    private void requestData() {
        // The dialog shown here is dismissed in both onError and onResponse.
        showProgressDialog();
        // The returned instance is discarded; the call is made only so that a session exists
        // before getHttpClient.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchShareholderInfo(mStockQuote.symbol, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtil.showError(exception);
                dismissProgressDialog();
            }

            @Override
            public void onResponse(JsonObject result) {
                dismissProgressDialog();
                // The three nested sections are handled alike: their "list" array is re-wrapped
                // under the section's own key, matching the key used in bindUnit. A section
                // missing from the response keeps its earlier content, and the time title may be
                // null when "enddate" is absent.
                if (result.has("tenlargest_shareholder") && result.getAsJsonObject("tenlargest_shareholder") != null) {
                    JsonObject tenlargest_shareholder = result.getAsJsonObject("tenlargest_shareholder");
                    JsonObject data = new JsonObject();
                    data.add("tenlargest_shareholder", tenlargest_shareholder.getAsJsonArray("list"));
                    tenlargestShareholderUnitView.setData(data);
                    tenlargestShareholderUnitView.setTimeTitle(JsonParser2.getStringOrNull(tenlargest_shareholder, "enddate"));
                }
                if (result.has("negotiable_shareholder") && result.getAsJsonObject("negotiable_shareholder") != null) {
                    JsonObject negotiable_shareholder = result.getAsJsonObject("negotiable_shareholder");
                    JsonObject data = new JsonObject();
                    data.add("negotiable_shareholder", negotiable_shareholder.getAsJsonArray("list"));
                    negotiableShareholderUnitView.setData(data);
                    negotiableShareholderUnitView.setTimeTitle(JsonParser2.getStringOrNull(negotiable_shareholder, "enddate"));
                }

                if(result.has("fund_holding") && result.getAsJsonObject("fund_holding") !=null){
                    JsonObject fund_holding = result.getAsJsonObject("fund_holding");
                    JsonObject data = new JsonObject();
                    data.add("fund_holding", fund_holding.getAsJsonArray("list"));
                    fundHoldingUnitView.setData(data);
                    fundHoldingUnitView.setTimeTitle(JsonParser2.getStringOrNull(fund_holding, "enddate"));
                }
                // These two units get the full response object. They receive it even when none of
                // the nested sections are present.
                shareInfoUnitView.setData(result);
                limskHolderUnitView.setData(result);
            }
        });
    }

}
