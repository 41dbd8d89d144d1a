/*
 * Pairs a cube search presenter, which runs paged keyword searches and records a picked cube, with
 * a view that shows either the matching cubes or the stored cube history.
 */
package com.sollenex.android.common.search.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.cube.model.Cube;

import java.util.ArrayList;

public class CubeSearchContract {

    public interface CubeSearchPresenter extends BasePresenter {

        void search(String keyword, int page, int count, boolean loadMore);
        void saveHistory(Cube cube);
    }

    public interface CubeSearchView {

        void renderResult(String keyword, ArrayList<Cube> cubes, boolean loadMore);
        void renderHistory(ArrayList<Cube> history);
    }
}
