/*
 * loadComment fetches one comment, puts it at the head of talk and shows a copy, then calls itself
 * with the id of the comment that one replies to, so requests run one after another up the chain.
 * The walk ends at an id of 0 or below, a null comment, an error, or the cap.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.adapter.CommentAdapter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;

/**
 * The talk a comment ("extra_comment_id") belongs to: the chain of comments it replies to, oldest
 * first. Each reply further up is fetched in turn.
 */
public class CommentTalksActivity extends BaseActivity {

    private CommentAdapter adapter;
    private Status status;
    private ArrayList<Comment> talk = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_talks);
        setTitle(R.string.comment_talks);
        status = getIntent().getParcelableExtra("extra_status");
        ListView listView = (ListView) findViewById(R.id.comment_talks_list);
        adapter = new CommentAdapter(this);
        adapter.setStatus(status);
        listView.setAdapter(adapter);
        if (status != null) {
            // Without a status, rows get no click handling.
            listView.setOnItemClickListener(new CommentActionController(this, status, adapter));
        }
        loadComment(getIntent().getLongExtra("extra_comment_id", 0));
    }

    private void loadComment(long commentId) {
        // At most 50 comments are walked, so a loop in the replies cannot run on.
        if (commentId <= 0 || talk.size() >= 50) {
            return;
        }
        getHttpService().getComment(commentId, new HostBoundRequest<Comment>(this) {
            @Override
            public void onSuccess(Comment comment) {
                if (comment == null) {
                    return;
                }
                talk.add(0, comment);
                // The adapter gets a fresh copy each time, so later inserts into talk do not
                // change the list it was handed.
                adapter.setItems(new ArrayList<>(talk));
                // The embedded reply comment's id comes first; otherwise the stored reply id is
                // used, and 0 ends the walk.
                long replyId = comment.getReplyComment() != null ? comment.getReplyComment().getId() : comment.getReplyCommentId();
                loadComment(replyId);
            }

            @Override
            public void onError(SNBFClientException error) {
                // An error ends the walk, and the comments loaded so far stay on screen.
                ToastUtil.showError(error);
            }
        });
    }
}
