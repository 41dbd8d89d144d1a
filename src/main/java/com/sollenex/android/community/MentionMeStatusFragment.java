package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The statuses that @mention the current user, newest first, paged by the last status id.
 */
public class MentionMeStatusFragment extends BaseFragment implements ListController.ListCallback<Status> {

    private ListController<Status> listController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_status_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.mention_me_title);
        listController = new ListController<>((SNBPullToRefreshListView) view.findViewById(R.id.sw_list), this);
        final StatusListAdapter adapter = new StatusListAdapter((BaseActivity) getActivity());
        listController.setAdapter(adapter);
        listController.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Status status = (Status) adapter.getItem(position - 1);
                if (status != null) {
                    Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("extra_source", "mention_me");
                    startActivity(intent);
                }
            }
        });
        listController.setEmptyDescription(getString(R.string.empty_desc_mention_me));
        listController.startRefresh();
    }

    private HttpRequest<ArrayList<Status>> loadStatuses(HttpCallback<ArrayList<Status>> callback, boolean loadMore) {
        List<Status> items = listController.getAdapter().getItems();
        long maxId = loadMore && items.size() > 0 ? items.get(items.size() - 1).getStatusId() : 0;
        return getSnowBallClient().getMentionStatuses(maxId, listController.getPageSize(), callback);
    }

    @Override
    public HttpRequest<ArrayList<Status>> onPullToRefresh(HttpCallback<ArrayList<Status>> callback) {
        return loadStatuses(callback, false);
    }

    @Override
    public HttpRequest<ArrayList<Status>> onLoadMore(HttpCallback<ArrayList<Status>> callback) {
        return loadStatuses(callback, true);
    }

    @Override
    public void onRequestDataComplete(ArrayList<Status> data, Throwable error, boolean loadMore) {
        if (data == null) {
            ToastUtil.showError(error);
        }
    }
}
