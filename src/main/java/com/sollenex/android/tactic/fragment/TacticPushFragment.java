/*
 * Shows the stocks of one push in a list that is built in code. The push id comes from the
 * fragment arguments under "extra_push_id". One request fetches the push, and its product then
 * sets the title and the adapter's product id.
 */
package com.sollenex.android.tactic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.tactic.adapter.TacticPushAdapter;
import com.sollenex.android.tactic.model.TacticPush;

/**
 * All the stocks of one push ("extra_push_id").
 */
public class TacticPushFragment extends BaseFragment {

    private TacticPushAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated; the bare list is the whole view.
        ListView listView = new ListView(getContext());
        adapter = new TacticPushAdapter(getContext());
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This generic title stays until a push with a product arrives.
        setTitle(R.string.tactic_push_title);
        // The fragment must be created with arguments; a missing key reads as 0.
        getSnowBallClient().getTacticPush(getArguments().getLong("extra_push_id"), new HostBoundRequest<TacticPush>(this) {
            @Override
            public void onSuccess(TacticPush push) {
                // A push without a product keeps the generic title, and the adapter gets no
                // product id.
                if (push.getProduct() != null) {
                    setTitle(push.getProduct().getName());
                    adapter.setProductId(push.getProduct().getId());
                }
                // The stocks are handed on whether or not the push had a product.
                adapter.setItems(push.getStocks());
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }
}
