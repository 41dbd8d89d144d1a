/*
 * Pairs a bonus screen view with its presenter. The view shows a bonus (optionally with a
 * fromPause flag), its user or an error. The presenter's default start loads bonus and user
 * together, and the presenter is destroyed with the screen.
 */
package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.community.model.Bonus;
import com.sollenex.android.community.model.User;

public interface BonusContract {
    /**
     * View for the bonus screen.
     */
    interface View2 {
        void showBonus(Bonus param);

        void showBonusWithState(Bonus param, boolean fromPause);

        void showUser(User param);

        void showError(Throwable error);
    }

    interface Presenter extends BasePresenter {
        void loadBonusAndUser();
        void destroy();

        default void start() { loadBonusAndUser(); }


    }
}
