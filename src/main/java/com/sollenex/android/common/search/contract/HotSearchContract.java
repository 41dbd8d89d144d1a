/*
 * Declares the hot-search screen's view calls for history keywords, hot searches, today's hot
 * items and a promotion banner. Each section can be shown or hidden, can show loading and can be
 * rendered. The presenter side adds nothing to BasePresenter.
 */
package com.sollenex.android.common.search.contract;

import android.graphics.Bitmap;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.common.model.SearchHots;
import com.sollenex.android.common.model.SearchTodayHots;

import java.util.List;

public interface HotSearchContract {

    interface HotSearchView {

        void setHistoryVisible(boolean visible);
        void setHotsVisible(boolean visible);
        void showHotsLoading();
        void renderHots(List<SearchHots> hots);

        /**
         * 处理 今日热点数据加载 行为；
         */
        void setTodayHotsVisible(boolean visible);
        void showTodayHotsLoading();
        void renderTodayHots(List<SearchTodayHots> hots);

        /**
         * When displayBanner is false the shown presenter passes a null bitmap, a null url and a
         * promotion id of 0.
         */
        void renderBanner(boolean displayBanner, Bitmap imgFile, String url, long promotionId);

        /**
         * render 历史搜索项；
         */
        void renderHistoryKeywords(List<String> keywords);
        void refreshHistory();

    }

    interface HotSearchPresenter extends BasePresenter {

    }

}
