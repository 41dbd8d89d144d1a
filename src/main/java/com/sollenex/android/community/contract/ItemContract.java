/*
 * Groups a list view with a presenter that is initialised and destroyed.
 */
package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;

public class ItemContract {
    public interface View2 {
        void showList();
    }

    public interface Presenter extends BasePresenter {
        void init();
        void destroy();


    }
}
