/*
 * Declares the presenter and view pair for SpRank lists keyed by a type string: the presenter maps
 * types to indexes and loads lists, optionally forced, and the view adds each list with its
 * cursor.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.trade.model.SpRank;

import java.util.List;

public interface SpRankContract {

    interface SpRankPresenter extends BasePresenter{

        void onStart();

        void onStop();

        int getRankIndex(String type);

        void selectRankType(int position);

        void loadRankList(String type, boolean force);
    }

    interface SpRankView {

        void addRankData(String type, int cursorInt, List<SpRank> list);
    }
}
