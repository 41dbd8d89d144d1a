/*
 * Describes the market overview page as a view that renders each section, such as indices, an
 * index score, connect info, new-listing counts, topics and industry lists or charts, and a
 * presenter that loads the current tab and releases the view on detach. The view also reports
 * refresh completion and can show an agreement dialog.
 */
package com.sollenex.android.stock.contract;

import com.google.gson.JsonObject;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.tactic.model.SimpleTopic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface StockInfoContract {

    interface StockInfoView {


        void onRefreshComplete();

        void renderMarketIndex(ArrayList<StockQuoteV4> list);

        void renderIndexEva(int score);

        void renderRefreshStateLine();

        void showAgreementDialog();

        /**
         * Takes four separate JSON objects, one for each info block rendered.
         */
        void renderHGTInfoView(JsonObject firstInfo, JsonObject secondInfo, JsonObject thirdInfo, JsonObject fourthInfo);

        /**
         * Each header string keys its own list of sub-items in the map.
         */
        void setAllSection(ArrayList<String> listHeaders, Map<String, ArrayList<Object>> listSubHeadMap);

        void renderNewStockNum(int numOnMainBoard, int numOnChiNextBoard);

        void renderKCEntry();

        void renderUsTopic(List<SimpleTopic> topics);


        /**
         * Industry lists are grouped under integer keys, with a separate list of index strings
         * passed alongside them.
         */
        void renderIndustry(HashMap<Integer, ArrayList<IndustryInStock>> adrLists, List<String> indexs);
        void renderHKIndustry(ArrayList<IndustryInStock> intList);

        void renderUSIndustry(ArrayList<IndustryInStock> intList, String title);

        void renderIndustryChart(Map<String, List<IndustryItem>> map);

    }

    /**
     * Loads the tab shown, and lets go of the view when the page is detached.
     */
    interface StockInfoPresenter extends BasePresenter {
        void loadCurrentTab();

        void onDetach();
    }
}
