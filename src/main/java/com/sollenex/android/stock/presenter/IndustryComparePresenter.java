/*
 * Loads industry comparison data for a stock and hands it to an IndustryCompareView in two forms.
 * onStockSelected calls loadIndustryCompare, which fetches all peers for the stock's symbol and
 * type name, copies the industry average and each peer into IndustryCompareData objects, and calls
 * showNewData. onCompareSelected calls loadIndustryFinance, which fetches one industry by code and
 * calls showData with the list, the average and the industry name. Both loaders cast the view to
 * HostLiveness to bind the request to it, and both call ApiSession.getOrCreateInstance before
 * using the HTTP client.
 */
package com.sollenex.android.stock.presenter;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.IndustryCompareData;
import com.sollenex.android.stock.contract.StockContract;
import com.sollenex.android.stock.model.F10IndustryCompareBean;
import com.sollenex.android.stock.model.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IndustryComparePresenter implements StockContract.StockPresenter {

     /**
      * Must also implement HostLiveness, because each load casts it; otherwise a
      * ClassCastException is thrown when the request is built.
      */
     private StockContract.IndustryCompareView view = null;

    public IndustryComparePresenter (StockContract.IndustryCompareView view){
        this.view = view;
    }
    @Override
    public void onCompareSelected(String symbol, String indCode) {
        loadIndustryFinance(symbol,indCode);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void onStockSelected(StockQuote stockQuote) {
        loadIndustryCompare(stockQuote);
    }
    public void loadIndustryCompare(final StockQuote stockQuote){
        String type = PriceFormatter.getTypeName(stockQuote.type);
        // Called only for its effect, so that getHttpClient below has a session; the return value
        // is ignored.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchIndustryCompare(stockQuote.symbol, type, "all",new HostBoundRequest<JsonObject>((HostLiveness)this.view) {
            @Override
            public void onErrorResponse(SNBFClientException e) {

                ToastUtil.showError(e,true);
            }

            @Override
            public void onResponse(JsonObject data) {
                JsonObject jsonObject = data.getAsJsonObject("data");
                // A missing or empty data object clears all three parts of the view by passing
                // null for each.
                if (jsonObject == null || TextUtils.equals("{}", jsonObject.toString())){
                    view.showNewData(null,null, null);//全部清空显示
                    return;
                }
                Type dataType = new TypeToken<F10IndustryCompareBean>(){}.getType();
                F10IndustryCompareBean industryCompareBean = GsonUtil.getGson().fromJson(jsonObject.toString(),dataType);
                // The average is filled only when present. Otherwise avgCompareData is passed on
                // as a fresh empty object, never as null.
                F10IndustryCompareBean.DataBean avg = industryCompareBean == null ? null : industryCompareBean.getAvg();
                IndustryCompareData avgCompareData = new IndustryCompareData();
                if (avg != null) {
                    avgCompareData.setBasicEps(avg.getBasicEps());
                    avgCompareData.setNpPerShare(avg.getNpPerShare());
                    avgCompareData.setOperateCashFlowPs(avg.getOperateCashFlowPs());
                    avgCompareData.setNetProfitAtsopc(avg.getNetProfitAtsopc());
                    avgCompareData.setTotalRevenue(avg.getTotalRevenue());
                    avgCompareData.setTotalAssets(avg.getTotalAssets());
                    avgCompareData.setAvgRoe(avg.getAvgRoe());
                    avgCompareData.setGrossSellingRate(avg.getGrossSellingRate());
                    avgCompareData.setPettm(avg.getPettm());
                    avgCompareData.setTotalShares(avg.getTotalShares());
                }
                // With no peer items the view gets only the average, with null for the list and
                // for the parsed bean.
                if (industryCompareBean == null || industryCompareBean.getItems() == null || industryCompareBean.getItems().size() <= 0){
                    view.showNewData(null,avgCompareData, null);
                    return;
                }
                List<F10IndustryCompareBean.ItemBean> items = industryCompareBean.getItems();

                List<IndustryCompareData> industryCompareList = new ArrayList<>();//显示添加数据的集合
                for (int i = 0;i < items.size();i++){//遍历所有的集合
                    F10IndustryCompareBean.ItemBean itemBean = items.get(i);
                    IndustryCompareData compareData = new IndustryCompareData();
                    compareData.setBasicEps(itemBean.getBasicEps());
                    compareData.setNpPerShare(itemBean.getNpPerShare());
                    compareData.setOperateCashFlowPs(itemBean.getOperateCashFlowPs());
                    compareData.setNetProfitAtsopc(itemBean.getNetProfitAtsopc());
                    compareData.setTotalRevenue(itemBean.getTotalRevenue());
                    compareData.setTotalAssets(itemBean.getTotalAssets());
                    // Null or empty names and symbols become "", so the view never receives null
                    // for these two fields.
                    compareData.setName(itemBean.getName()!=null&&!TextUtils.isEmpty(itemBean.getName())?itemBean.getName():"");
                    compareData.setAvgRoe(itemBean.getAvgRoe());
                    compareData.setGrossSellingRate(itemBean.getGrossSellingRate());
                    compareData.setPettm(itemBean.getPettm());
                    compareData.setSymbol(itemBean.getSymbol()!=null&&!TextUtils.isEmpty(itemBean.getSymbol())?itemBean.getSymbol():"");
                    compareData.setTotalShares(itemBean.getTotalShares());
                    industryCompareList.add(compareData);
                }
                // Items keep server order, and the copied list, the average and the parsed bean go
                // to the view together.
                view.showNewData(industryCompareList,avgCompareData,industryCompareBean);
            }
        });
    }
    /**
     * 获取行业对比数据
     */
    public void loadIndustryFinance(String symbol, String indCode) {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchIndustryFinance(symbol, indCode, new HostBoundRequest<JsonObject>((HostLiveness) this.view) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e, true);
            }

            @Override
            public void onResponse(JsonObject data) {
                // Unlike loadIndustryCompare, this reply is read without presence checks, so the
                // tqFinFinmainindexOfIndustry object must carry list, indname and avg.
                JsonObject tqFinFinmainindexOfIndustry = data.get("tqFinFinmainindexOfIndustry").getAsJsonObject();
                JsonArray jsonArray = tqFinFinmainindexOfIndustry.get("list").getAsJsonArray();
                String indName = tqFinFinmainindexOfIndustry.get("indname").getAsString();
                JsonObject jsonObject = tqFinFinmainindexOfIndustry.get("avg").getAsJsonObject();
                Type listType = new TypeToken<List<IndustryCompareData>>(){}.getType();
                // Gson maps the JSON straight into IndustryCompareData here, so the reply's keys
                // must match that class's field mapping rather than going through the
                // getter-to-setter copy used in loadIndustryCompare.
                List<IndustryCompareData> list = GsonUtil.getGson().fromJson(jsonArray,listType);
                IndustryCompareData avg = GsonUtil.getGson().fromJson(jsonObject,IndustryCompareData.class);

                view.showData(list,avg,indName);
            }
        });
    }
}
