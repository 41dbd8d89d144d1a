/*
 * Pairs a presenter, which adds nothing to BasePresenter, with a view that shows push lists
 * (optionally flagged as a reset), toggles refreshing and shows empty or error states.
 */
package com.sollenex.android.tactic.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.tactic.model.TacticPush;

import java.util.ArrayList;

public interface PushContract {

    interface PushPresenter extends BasePresenter {

    }

    interface PushView {

        void showPushes(ArrayList<TacticPush> pushes);

        void showPushesWithFlag(ArrayList<TacticPush> pushes, boolean isReset);

        void setRefreshing(boolean refreshing);

        void showEmptyState();

        void showErrorState();
    }

}
