/*
 * Shows cube search results in a paged list that a presenter fills through renderResult and
 * renderHistory. updateKeyword resets the list to page one and starts a fresh search. The
 * load-more listener asks for mPage, and renderResult moves mPage on only when a full page
 * arrives. A tapped item either opens CubeActivity or, when mAdapterType is not 0, saves it to
 * history and returns it as a Stock result to the calling activity. A local broadcast receiver,
 * active from onCreate to onDestroy, keeps the following flag of listed items up to date.
 */
package com.sollenex.android.common.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.search.contract.CubeSearchContract;
import com.sollenex.android.common.search.presenter.CubeSearchPresenterImpl;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.adapter.CubeSearchAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.trade.view.LoadingMoreListView;

import java.util.ArrayList;

/**
 * Description：搜索组合Fragment
 */

public class CubeSearchFragment extends
        SearchItemBaseFragment<CubeSearchContract.CubeSearchPresenter>
        implements CubeSearchContract.CubeSearchView {

    /**
     * Page size for each request; a response with at least this many items is taken to mean
     * another page may follow.
     */
    public static final int PER_REQUEST_COUNT = 15;
    public static final int START_PAGE = 1;
    private static final String TAG = "CubeSearchFragment";

    private LoadingMoreListView mListView;
    private CubeSearchAdapter mAdapter;
    /**
     * Next page to request on load more; updateKeyword resets it to START_PAGE and renderResult
     * increments it only after a full page.
     */
    private int mPage = START_PAGE;
    private View mView;

    private BroadcastReceiver mCubeFocusStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets the following flag on the first item whose symbol matches the broadcast symbol,
            // falling back to false when the extra is absent; without a symbol or an adapter
            // nothing changes.
            Logger2.debug(TAG, "mFollowStatusUpdateReceiver onReceive intent = " + intent);
            String cubeSymbol = intent.getStringExtra("extra_cube_symbol");
            boolean focus = intent.getBooleanExtra("extra_followed", false);
            if (cubeSymbol == null) {
                return;
            }
            Logger2.debug(TAG, "code = " + cubeSymbol + " focus = " + focus);
            if (mAdapter == null) {
                return;
            }
            for (int i = 0; i < mAdapter.getItems().size(); i++) {
                if (cubeSymbol.equals(mAdapter.getItems().get(i).getSymbol())) {
                    mAdapter.getItems().get(i).setFollowing(focus);
                    break;
                }
            }
            // The list is redrawn even when no item matched the symbol.
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the adapter and list state and stops initViews from
        // running a second time.
        if (mView != null) {
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(mView);
        return mView;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mListView = (LoadingMoreListView) view.findViewById(R.id.lv_list_view);
        mListView.setDividerHeight(0);
        mAdapter = new CubeSearchAdapter(getActivity());
        // mKeyword may already hold the argument read in onCreate, which runs before onCreateView.
        mAdapter.setHighlight(true, mKeyword);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cube cube = (Cube) mAdapter.getItem(position);
                if (cube == null) return;
                // An adapter type of 0 opens the cube's own screen; any other value makes this
                // list a picker that returns the chosen cube to its caller.
                if (mAdapterType == 0) {
                    Intent intent = new Intent(getContext(), CubeActivity.class);
                    intent.putExtra("extra_cube_symbol", cube.getSymbol());
                    intent.putExtra("extra_cube_id", cube.getId());
                    startActivity(intent);

                    if (mListener != null) {
                        // Reports the click to the listener, with the cube id passed as a string.
                        mListener.onEventReceived(3, 3, String
                                .valueOf(cube.getId()));
                    }
                } else {
                    // The returned Stock carries only the cube's name and symbol under
                    // "extra_stock"; the caller's extra_has_input_first_char flag is passed back,
                    // defaulting to false.
                    mPresenter.saveHistory(cube);
                    Stock stock = new Stock();
                    stock.setName(cube.getName());
                    stock.setSymbol(cube.getSymbol());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_stock",
                            stock);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    if (getActivity() != null) {
                        intent.putExtra("extra_has_input_first_char", getActivity()
                                .getIntent().getBooleanExtra("extra_has_input_first_char", false));
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            }
        });
        mListView.setOnLoadMoreListener(new LoadingMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadingMoreListView v) {
                Logger2.debug(TAG, "onLoadMore mKeyword = " + mKeyword + " mPage = " + mPage);
                // Requests the current mPage with isLoadMore true, so renderResult appends to the
                // list instead of clearing it.
                mPresenter.search(mKeyword, mPage, PER_REQUEST_COUNT, true);
            }
        });
        hideImOnScroll(mListView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        Logger2.debug(TAG, "onCreate bundle = " + bundle);
        if (bundle != null) {
            mKeyword = bundle.getString("extra_keyword");
        }
        Logger2.debug(TAG, "onCreate mKeyword = " + mKeyword);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sollenex.android.action.followCube");
        // The receiver stays registered for the fragment's whole life, including while its view is
        // gone, and onDestroy removes it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mCubeFocusStateChangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCubeFocusStateChangeReceiver);
    }

    @Override
    public CubeSearchContract.CubeSearchPresenter createPresenter() {
        return new CubeSearchPresenterImpl(this, mKeyword);
    }

    @Override
    public void updateKeyword(String keyword) {
        // Scrolls back to the top, and re-enables load more because the previous keyword may have
        // reached its last page.
        mListView.setSelection(0);
        mKeyword = keyword;
        mPage = START_PAGE;
        mAdapter.setHighlight(true, keyword);
        mAdapter.setShowAddButton(mAdapterType == 0);
        mListView.enableLoadMore();
        // isLoadMore is false, so renderResult will clear the old items before adding the new
        // ones.
        mPresenter.search(mKeyword, START_PAGE, PER_REQUEST_COUNT, false);
    }

    @Override
    public void renderResult(String keyword, ArrayList<Cube> cube, boolean isLoadMore) {
        // Results for any keyword other than the current one are dropped as stale; while mKeyword
        // is null, every result is accepted.
        if (mKeyword != null && !mKeyword.equals(keyword)) {
            return;
        }
        // A fresh search empties the list, turns off auto load until the result is checked, and
        // tells the listener the state changed.
        if (!isLoadMore) {
            mAdapter.getItems().clear();
            mAdapter.notifyDataSetChanged();
            mListView.setAutoLoadMore(false);
            if (mListener != null) {
                mListener.onStateChanged(true);
            }
        }
        // An empty fresh result shows the empty layout; an empty load-more result falls through to
        // the else branch, which marks the end of the list.
        if ((cube == null || cube.size() == 0) && !isLoadMore) {
            mListView.setEmptyView(mEmptyLayout);
        } else {
            // For example, 15 items make mPage go from 1 to 2 and keep auto load on, while 7 items
            // set the end marker and leave mPage unchanged.
            if (cube != null && cube.size() >= PER_REQUEST_COUNT) {
                mPage++;
                mListView.finishLoading();
                mListView.setAutoLoadMore(true);
            } else {
                mListView.finishLoading();
                mListView.setLoadMoreEnd("");
                mListView.setAutoLoadMore(false);
            }
            if (cube != null) {
                mAdapter.appendItems(cube);
            }
        }
    }

    @Override
    public void renderHistory(ArrayList<Cube> cube) {
        // Empty history only sets the empty view and leaves any current items in place.
        if (cube == null || cube.size() == 0) {
            mListView.setEmptyView(mEmptyLayout);
        } else {
            // Non-empty history replaces the list and shows the end marker at once, since history
            // is not loaded in pages.
            mAdapter.getItems().clear();
            mAdapter.notifyDataSetChanged();
            mListView.setAutoLoadMore(false);
            mListView.finishLoading();
            mListView.setLoadMoreEnd("");
            mAdapter.appendItems(cube);
            mListView.setSelection(0);
        }
    }
}
