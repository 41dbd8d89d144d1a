/*
 * Pairs a user search presenter, which can search, follow or unfollow a user by id, rerun the
 * current keyword and be released, with a view that renders paged user results.
 */
package com.sollenex.android.common.search.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.community.model.User;

import java.util.List;

public class UserSearchContract {

    public interface UserSearchPresenter extends BasePresenter {

        void searchCurrentKeyword();

        void search(String keyword, int page, int count, boolean loadMore);

        void followUser(long uid);
        void unfollowUser(long uid);

        void release();
    }

    public interface UserSearchView {

        void renderResult(String keyword, List<User> users, boolean loadMore);
        void followUser(boolean loadMore);
    }
}
