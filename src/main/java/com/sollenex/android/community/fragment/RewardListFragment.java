/*
 * Fetches reward records for an id taken from the fragment arguments and shows them in a list with
 * an empty view. The request is bound to this fragment through HostBoundRequest; success fills the
 * adapter, and failure shows an error toast.
 */
package com.sollenex.android.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.adapter.RewardCashListAdapter;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * Who rewarded a status or, with "extra_is_status_reward" false, a comment ("extra_status_id" holds
 * the id either way), and how much.
 */
public class RewardListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_reward_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.reward_list);
        // Without arguments the id is 0, and the request is still sent.
        long id = getArguments() != null ? getArguments().getLong("extra_status_id") : 0;
        final ListView listView = (ListView) view.findViewById(R.id.reward_list);
        final TextView emptyView = (TextView) view.findViewById(R.id.reward_list_empty);
        // The empty view appears on its own whenever the adapter has no rows, including while the
        // request is pending and after an error.
        listView.setEmptyView(emptyView);
        final RewardCashListAdapter adapter = new RewardCashListAdapter(getContext());
        listView.setAdapter(adapter);
        // Only this one request is made; records beyond what it returns are never loaded.
        getSnowBallClient().getRewardCashList(id, 50, 1, new HostBoundRequest<PagedList<RewardCash>>(this) {
            @Override
            public void onSuccess(PagedList<RewardCash> page) {
                // A null page or null list leaves the adapter empty instead of failing.
                if (page != null && page.getList() != null) {
                    adapter.setItems(page.getList());
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }
        });
    }
}
