/*
 * Presenter for a status's actions: share, report, favourite and like. Both start and onLoggedIn
 * default to calling refresh.
 */
package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;

public interface StatusActionContract {
    interface Presenter extends BasePresenter {
        void refresh();
        default void onLoggedIn() { refresh(); }
        default void start() { refresh(); }
        void destroy();

        void onShare();

        void onReport();

        void setFavored(boolean isFavored);

        void setLiked(boolean isLiked);
    }
}
