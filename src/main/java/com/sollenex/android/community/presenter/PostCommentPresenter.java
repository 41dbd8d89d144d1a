package com.sollenex.android.community.presenter;

import com.sollenex.android.community.PostCommentActivity;

/**
 * The presenter of the comment editor. Commenting, replying and paid answers are write types of
 * PostStatusPresenter; this one keeps them for PostCommentActivity.
 */
public class PostCommentPresenter extends PostStatusPresenter {

    public PostCommentPresenter(PostCommentActivity activity) {
        super(activity);
    }
}
