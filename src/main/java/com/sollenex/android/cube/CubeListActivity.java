/*
 * Lists the cubes of the user passed as a Parcelable extra, or of the signed-in user when there is
 * no extra. One request with the fixed arguments 1 and 50 fills a CubeListAdapter; there is no
 * further paging.
 */
package com.sollenex.android.cube;

import android.os.Bundle;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.adapter.CubeListAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;

/**
 * The cubes of a user (extra_user; the signed-in user without it).
 */
public class CubeListActivity extends BaseActivity {

    private CubeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_list);
        setTitle(R.string.cube_list_title);
        User user = getIntent().getParcelableExtra("extra_user");
        // With no user extra, the signed-in user's id is used. This is how RebalanceFragment opens
        // this screen after creating a cube.
        long userId = user == null ? UserSession.getInstance().getUserId() : user.getUserId();

        adapter = new CubeListAdapter(this);
        // The follow button is hidden only when the listed cubes belong to the signed-in user.
        adapter.setHideFollowBtn(userId == UserSession.getInstance().getUserId());
        ((ListView) findViewById(R.id.cube_list)).setAdapter(adapter);
        getHttpService().getUserCubes(userId, 1, 50, new HostBoundRequest<ArrayList<Cube>>(this) {
            @Override
            public void onSuccess(ArrayList<Cube> result) {
                // A null reply becomes an empty list, so the adapter always receives a list.
                adapter.setItems(result == null ? new ArrayList<Cube>() : result);
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }
}
