/*
 * Pairs a comment list view with its presenter. The view replaces or appends comment lists and
 * question lists, flags the empty and no-more states and shows a total paid amount. The presenter
 * refreshes and is destroyed.
 */
package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;

import java.util.List;

public interface CommentListContract {
    interface View2 {
        void refreshCommentList(List<Comment> comments);

        void notifyNoMore(boolean isEmpty);

        void notifyEmpty(boolean isEmpty);

        void loadMoreCommentList(List<Comment> comments);

        void loadMoreQuestionList(List<Status> statuses);

        void refreshQuestionList(List<Status> statuses);

        void refreshPaidCash(double totalMoney);
    }

    interface Presenter extends BasePresenter {
        void refresh();
        void destroy();


    }
}
