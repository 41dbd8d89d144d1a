/*
 * Shows recommended users, stocks and cubes in a grid, lets the user toggle which to follow, and
 * sends follow requests when the complete button is clicked. Loading waits for two signals, both
 * posted through mHandler: onActivityCreated posts MSG_ON_ACTIVITY_CREATED, and
 * readyToGetRecommend(true) posts MSG_GET_RECOMMEND_USER after a delay. Each message sets its flag
 * and calls getUserGuideRecommend, which requests data only when both flags are set. The response
 * marks every returned item as selected in three lists. Adapter callbacks then edit those lists,
 * and onClick turns them into follow requests before notifying the ActionListener.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.community.adapter.UserGuideRecommendAdapter;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.RecommendCube;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.model.ResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐关注用户、股票和组合的界面
 */
public class SuggestedFollowsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SuggestedFollowsFragment.class.getSimpleName();
    /**
     * Message codes handled by mHandler, one for each readiness signal that getUserGuideRecommend
     * waits for.
     */
    private static final int MSG_ON_ACTIVITY_CREATED = 10;
    private static final int MSG_GET_RECOMMEND_USER = 11;


    /**
     * 事件相应接口
     */
    public interface ActionListener {
        /**
         * Called from onClick after the complete button has sent its follow requests; this class
         * always passes true.
         */
        void onComplete(boolean enter);

        /**
         * Called when the previous button is clicked, also with true.
         */
        void onPrevious(boolean enter);
    }

    /**
     * Cached root view, so that later onCreateView calls return the same hierarchy instead of
     * inflating and wiring it again.
     */
    private View mCurrentView;
    private UserGuideRecommendAdapter mAdapter;
    private GridView mContentView;
    private LinearLayout mNetworkErrorLayout;
    private TextView mCompleteView;
    private TextView mPreviousView;
    private SuggestedFollowsFragment.ActionListener mActionListener;

    /**
     * Both flags must be true before a fetch is sent; they are set only by mHandler messages and
     * are never reset.
     */
    private boolean mHasActivityCreated = false;
    private boolean mReadyTOGetRecommend = false;
    /**
     * Ids and symbols to follow on complete; each response refills them with all returned items,
     * and the adapter callbacks add or remove entries.
     */
    private List<Long> mUserIds = new ArrayList<>();
    private List<String> mStocks = new ArrayList<>();
    private List<String> mCubes = new ArrayList<>();
    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, so both
     * flag updates and the fetch run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_ON_ACTIVITY_CREATED:
                    mHasActivityCreated = true;
                    getUserGuideRecommend();
                    break;
                case MSG_GET_RECOMMEND_USER:
                    mReadyTOGetRecommend = true;
                    getUserGuideRecommend();
                    break;
                default:
                    // Unknown message codes fall through to the default Handler behaviour.
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreateView");

        // Returning the cached view keeps the grid, buttons and their listeners from being rebuilt
        // when the view is requested again.
        if (mCurrentView != null) {
            return mCurrentView;
        }
        mCurrentView = inflater.inflate(R.layout.fragment_suggested_follows, container, false);
        initViews(mCurrentView);
        return mCurrentView;
    }

    /**
     * Both buttons share this fragment as click listener; onClick tells them apart by id.
     */
    private void initViews(View view) {
        mContentView = (GridView) view.findViewById(R.id.gv_recommend);
        mNetworkErrorLayout = (LinearLayout) view.findViewById(R.id.ll_network_error);
        mCompleteView = (TextView) view.findViewById(R.id.tv_complete);
        mCompleteView.setOnClickListener(this);
        mPreviousView = (TextView) view.findViewById(R.id.tv_previous);
        mPreviousView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Logger2.debug(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // mContentView already exists here because onCreateView, through initViews, runs before
        // onActivityCreated.
        mAdapter = new UserGuideRecommendAdapter(getActivity());
        // Each callback updates the matching selection list and then refreshes the adapter, so the
        // grid shows the new selection state.
        UserGuideRecommendAdapter.OnRecommendActionListener listener=new UserGuideRecommendAdapter.OnRecommendActionListener() {
            @Override
            public void onUserFollowChanged(long userId, boolean selected) {
                recordSelectUser(userId,selected);
                mAdapter.refresh();
            }

            @Override
            public void onStockFollowChanged(String symbol, boolean selected) {
                recordSelectStock(symbol,selected);
                mAdapter.refresh();
            }

            @Override
            public void onCubeFollowChanged(String symbol, boolean selected) {
                recordSelectCube(symbol,selected);
                mAdapter.refresh();
            }

        };
        mAdapter.setListener(listener);
        mContentView.setAdapter(mAdapter);
        // Posting instead of calling directly sends this signal through mHandler, the same path
        // the other readiness signal uses.
        Message msg = mHandler.obtainMessage(MSG_ON_ACTIVITY_CREATED);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug(TAG, "onResume");

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger2.debug(TAG, "onHiddenChanged hidden = " + hidden);
    }



    /**
     * On failure, shows the error layout and posts nothing, so mReadyTOGetRecommend stays false
     * and no fetch happens. On success, posts MSG_GET_RECOMMEND_USER 300 ms later. If
     * onActivityCreated has already posted its message, that delayed message triggers the fetch.
     */
    public void readyToGetRecommend(boolean success, SNBFClientException exception){
        if(!success){
            this.showNetworkError(exception);
        } else {
            Message msg = mHandler.obtainMessage(MSG_GET_RECOMMEND_USER);
            mHandler.sendMessageDelayed(msg, 300);
        }
    }

    public void getUserGuideRecommend(){
        // Whichever of the two messages arrives second passes this check; any later message, with
        // both flags still set, sends another request.
        if(!mReadyTOGetRecommend || !mHasActivityCreated){
            return;
        }
        getSnowBallClient().fetchUserGuideRecommend(this.responseListener());
    }


    /**
     * 设置回调接口
     *
     * @param listener
     */
    public void setUserGuideCompleteListener(SuggestedFollowsFragment.ActionListener listener) {
        mActionListener = listener;
    }


    /**
     * Adds only when absent and removes only when present, so the list behaves as a set. userId is
     * a long, which cannot narrow to int, so remove boxes it and calls remove(Object), deleting
     * the value rather than an index.
     */
    private void recordSelectUser(long userId, boolean flag) {
        if (flag) {
            if (!mUserIds.contains(userId)) {
                mUserIds.add(userId);
            }
        } else {
            if (mUserIds.contains(userId)) {
                mUserIds.remove(userId);
            }
        }
    }

    /**
     * Keeps mStocks free of duplicates in the same way.
     */
    private void recordSelectStock(String symbol, boolean flag) {
        if (flag) {
            if (!mStocks.contains(symbol)) {
                mStocks.add(symbol);
            }
        } else {
            if (mStocks.contains(symbol)) {
                mStocks.remove(symbol);
            }
        }
    }

    /**
     * Keeps mCubes free of duplicates in the same way.
     */
    private void recordSelectCube(String symbol, boolean flag) {
        if (flag) {
            if (!mCubes.contains(symbol)) {
                mCubes.add(symbol);
            }
        } else {
            if (mCubes.contains(symbol)) {
                mCubes.remove(symbol);
            }
        }
    }

    /**
     * Replaces the grid with the error layout; onResponse reverses both visibility changes.
     */
    private void showNetworkError(SNBFClientException exception) {
        ToastUtil.showError(exception);
        mContentView.setVisibility(View.GONE);
        mNetworkErrorLayout.setVisibility(View.VISIBLE);
    }

    private HttpCallback<JsonObject> responseListener(){
        return new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException exception) {
                showNetworkError(exception);
            }

            @Override
            public void onResponse(JsonObject response) {
                Logger2.debug(TAG, "response = " + (response!=null?response.toString():""));
                // Clearing first means the selections reflect only the latest response, with every
                // returned item starting out selected.
                mUserIds.clear();
                mStocks.clear();
                mCubes.clear();
                mContentView.setVisibility(View.VISIBLE);
                mNetworkErrorLayout.setVisibility(View.GONE);
                List<User> users=null;
                List<RecommendStock> stocks=null;
                List<RecommendCube> cubes=null;
                if (!JsonParser2.isMissing(response, "users")) {
                    // users goes through getAsJsonArray, which Gson rejects with an exception if
                    // the element is not an array; stocks and cubes pass the raw element to
                    // fromJson.
                    users = GsonUtil.getGson().fromJson(response.get("users").getAsJsonArray(), new TypeToken<List<User>>() {}.getType());
                    if (users != null) {
                        for (User user : users) {
                            if (user != null) {
                                recordSelectUser(user.getUserId(),true);
                            }
                        }
                    }
                }
                if (!JsonParser2.isMissing(response, "stocks")) {
                    stocks = GsonUtil.getGson().fromJson(response.get("stocks"), new TypeToken<List<RecommendStock>>() {}.getType());
                    if (stocks != null) {
                        for (RecommendStock stock : stocks) {
                            if (stock != null) {
                                recordSelectStock(stock.getSymbol(),true);
                            }
                        }
                    }
                }
                if (!JsonParser2.isMissing(response, "cubes")) {
                    cubes = GsonUtil.getGson().fromJson(response.get("cubes"), new TypeToken<List<RecommendCube>>() {}.getType());
                    if (cubes != null) {
                        for (RecommendCube cube : cubes) {
                            // A cube entry whose nested cube is null is not selected, but it still
                            // reaches the adapter in the cubes list.
                            if (cube != null&&cube.getCube()!=null) {
                                recordSelectCube(cube.getCube().getSymbol(),true);
                            }
                        }
                    }
                }
                // Any of the three lists may be null here when its key is missing from the
                // response.
                mAdapter.updateData(users,stocks,cubes);
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_previous:
                if (mActionListener != null) {
                    mActionListener.onPrevious(true);
                }
                break;
            case R.id.tv_complete:
                // An empty selection list sends no request.
                Long[] userIds = mUserIds.toArray(new Long[mUserIds.size()]);
                if(userIds!=null&&userIds.length>0){
                    // getActivity() is cast to UserGuideActivity, so the host must be that
                    // activity. Errors only show a toast and successes are only logged; nothing
                    // waits for these responses.
                    getSnowBallClient().followUsers(userIds, new HostBoundRequest<RequestResult>((UserGuideActivity)getActivity()) {
                        @Override
                        public void onError(SNBFClientException exception) {
                            ToastUtil.showError(exception);
                        }

                        @Override
                        public void onResponse(RequestResult response) {
                            Logger2.debug(TAG, "onResponse isSuccess = " + response.isSuccess());
                        }
                    });
                }
                String[] symbols = mStocks.toArray(new String[mStocks.size()]);
                if(symbols!=null&&symbols.length>0) {
                    // Stocks and cubes both use followSymbols and differ only in its second
                    // argument: 1 here, 3 below.
                    getSnowBallClient().followSymbols(symbols, 1, new HostBoundRequest<ResultBean>((UserGuideActivity) getActivity()) {
                        @Override
                        public void onError(SNBFClientException exception) {
                            ToastUtil.showError(exception);
                        }

                        @Override
                        public void onResponse(ResultBean bean) {
                            Logger2.debug(TAG, "onResponse isSuccess = " + bean.isData());
                        }
                    });
                }
                // The symbols array is reused for the cube selections.
                symbols = mCubes.toArray(new String[mCubes.size()]);
                if(symbols!=null&&symbols.length>0) {
                    getSnowBallClient().followSymbols(symbols, 3, new HostBoundRequest<ResultBean>((UserGuideActivity) getActivity()) {
                        @Override
                        public void onError(SNBFClientException exception) {
                            ToastUtil.showError(exception);
                        }

                        @Override
                        public void onResponse(ResultBean bean) {
                            Logger2.debug(TAG, "onResponse isSuccess = " + bean.isData());
                        }
                    });
                }
                // The listener and the tracking event fire on every complete click, even when all
                // three lists were empty, and before any follow response arrives.
                if (mActionListener != null) {
                    mActionListener.onComplete(true);
                }
                //数据统计
                EventTracker.track(new TrackEvent(2600, 6));
                break;
            default:
                break;
        }
    }
}
