/*
 * Shows the top-cubes list. One getTopCubes request with the fixed arguments 1 and 50 fills a
 * CubeListAdapter; a failure only shows an error toast.
 */
package com.sollenex.android.cube;

import android.os.Bundle;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.cube.adapter.CubeListAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;

/**
 * The cubes with the best gains.
 */
public class CubeTopListActivity extends BaseActivity {

    private CubeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_top_list);
        setTitle(R.string.cube_top_list_title);
        adapter = new CubeListAdapter(this);
        ((ListView) findViewById(R.id.cube_list)).setAdapter(adapter);
        getHttpService().getTopCubes(1, 50, new HostBoundRequest<ArrayList<Cube>>(this) {
            @Override
            public void onSuccess(ArrayList<Cube> result) {
                // A null reply becomes an empty list, so the adapter always gets a non-null list.
                adapter.setItems(result == null ? new ArrayList<Cube>() : result);
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }
}
