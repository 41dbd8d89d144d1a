/*
 * Shows one of two lists, chosen by a fragment argument, and drives it through a presenter that
 * calls back into the view methods here. Setup builds only the adapter for the chosen list, then
 * creates the presenter and asks it to refresh and to load the first page; the more button asks
 * for the next page. The callbacks replace or append items using copies of the lists they receive,
 * toggle the empty and more views, and display the paid total. Tapping a row opens the status
 * detail screen for that status or comment.
 */
package com.sollenex.android.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.adapter.CommentAdapter;
import com.sollenex.android.community.contract.CommentListContract;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.presenter.PaidMentionPresenter;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * My paid questions ("extra_list_type" 0, statuses) or paid answers (any other value, comments),
 * with the paid cash I hold. The more button loads the next page.
 */
public class PaidMentionFragment extends BaseFragment implements CommentListContract.View2 {

    private PaidMentionPresenter presenter;
    /**
     * 0 selects statuses with StatusListAdapter, and any other value selects comments with
     * CommentAdapter; missing arguments mean 0.
     */
    private int listType;
    /**
     * Only the adapter matching listType is created and the other stays null, so the presenter may
     * call only the question callbacks for type 0 and only the comment callbacks otherwise.
     */
    private StatusListAdapter statusAdapter;
    private CommentAdapter commentAdapter;
    private TextView moreView;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_paid_mention, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listType = getArguments() != null ? getArguments().getInt("extra_list_type", 0) : 0;
        setTitle(listType == 0 ? R.string.paid_mention_questions : R.string.paid_mention_answers);
        ListView listView = (ListView) view.findViewById(R.id.paid_mention_list);
        emptyView = (TextView) view.findViewById(R.id.paid_mention_empty);
        moreView = (TextView) view.findViewById(R.id.paid_mention_more);
        if (listType == 0) {
            statusAdapter = new StatusListAdapter((BaseActivity) getActivity());
            listView.setAdapter(statusAdapter);
        } else {
            commentAdapter = new CommentAdapter(getActivity());
            listView.setAdapter(commentAdapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the list's own adapter, so one handler serves both list
                // types.
                Object item = parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
                if (item instanceof Status) {
                    // A status is passed whole, while a comment passes only its status id and its
                    // own id.
                    intent.putExtra("status", (Status) item);
                } else if (item instanceof Comment) {
                    intent.putExtra("status_id", ((Comment) item).getStatusId());
                    intent.putExtra("extra_comment_id", ((Comment) item).getId());
                } else {
                    // Items of any other type open nothing.
                    return;
                }
                startActivity(intent);
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true, whereas setup passes false for the first load.
                presenter.loadList(true);
            }
        });
        // The presenter is created last so that every view and adapter its callbacks touch already
        // exists.
        presenter = new PaidMentionPresenter(this, listType);
        presenter.refresh();
        presenter.loadList(false);
    }

    @Override
    public void refreshCommentList(List<Comment> comments) {
        // The adapter gets a copy, so later changes to the received list do not reach it.
        commentAdapter.setItems(new ArrayList<>(comments));
    }

    /**
     * The presenter passes true while more pages are left.
     */
    @Override
    public void notifyNoMore(boolean hasMore) {
        moreView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyEmpty(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void loadMoreCommentList(List<Comment> comments) {
        commentAdapter.appendItems(new ArrayList<>(comments));
    }

    @Override
    public void loadMoreQuestionList(List<Status> statuses) {
        statusAdapter.appendItems(new ArrayList<>(statuses));
    }

    @Override
    public void refreshQuestionList(List<Status> statuses) {
        statusAdapter.setItems(new ArrayList<>(statuses));
    }

    /**
     * The total comes in cents: 1250 shows as 12.50.
     */
    @Override
    public void refreshPaidCash(double totalMoney) {
        ((TextView) getView().findViewById(R.id.paid_mention_cash))
                .setText(getString(R.string.paid_mention_cash, String.format(Locale.CHINA, "%.2f", totalMoney / 100)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is assigned only in onViewCreated, so it can still be null if the view was
        // never created.
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
