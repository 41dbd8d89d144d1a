/*
 * Fragment hosting one StockIndexQuoteView for one tab. newInstance packs this tab's name, the
 * selected tab, the tab list and the quotes into arguments. onViewCreated reads them back and
 * hands the view whatever listeners and service were set on the fragment beforehand. Refreshing
 * starts when the page becomes visible, or on resume when this tab is the selected one. It stops
 * on hide or pause, and on pause the view is also returned to state 1.
 */
package com.sollenex.android.stock.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.callback.DragListener;

import java.util.ArrayList;

public class StockIndexQuoteContainerFragment extends BaseFragment {

    /**
     * 1 is the contracted state, as isContractState and onPause treat it. updateState replaces
     * this value, and every refresh pushes it to the view.
     */
    private int state = 1;

    private View rootView;

    private MessageService service;

    private Fragment containerFragment;

    private StockIndexQuoteView stockIndexQuoteView;

    private ArrayList<String> tabNameList;

    private String selectTabName;

    private String tabName;

    private DragListener onChartPressListener;

    private View.OnClickListener onSingleLineViewClickListener;

    private int position;

    private ArrayList<StockQuote> quoteList;

    /**
     * tabName is this page's own tab and selectPage the tab selected at creation; onResume
     * compares the two.
     */
    public static StockIndexQuoteContainerFragment newInstance(String selectPage, String tabName, ArrayList<String> list, ArrayList<StockQuote> quoteList){
        StockIndexQuoteContainerFragment fragment = new StockIndexQuoteContainerFragment();

        Bundle arguments = new Bundle();
        arguments.putString("tabName",tabName);
        arguments.putString("selectPage", selectPage);
        arguments.putParcelableArrayList("quoteList", quoteList);
        arguments.putStringArrayList("tabList", list);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stock_index_quote_container, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments every field stays unset and the view is not looked up.
        if(getArguments() == null){
            return;
        }
        tabName = getArguments().getString("tabName");
        quoteList = getArguments().getParcelableArrayList("quoteList");
        tabNameList = getArguments().getStringArrayList("tabList");
        selectTabName = getArguments().getString("selectPage");
        stockIndexQuoteView = (StockIndexQuoteView) findViewById(R.id.stock_index_quote_view);
        if(stockIndexQuoteView != null){
            // The listener setters only store their values, so listeners must be set before the
            // view is created to reach it. Service and container are also pushed later by their
            // own setters.
            stockIndexQuoteView.setOnChartPressListener(onChartPressListener);
            stockIndexQuoteView.setOnSingleLineViewClickListener(onSingleLineViewClickListener);
            stockIndexQuoteView.setContainerFragment(this);
            stockIndexQuoteView.setService(service);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached. It is ignored then, and onResume
        // handles the first refresh for the selected tab.
        if(!isAdded()){
            return;
        }
        if (isVisibleToUser) {
            startRefreshStockIndex();
        } else if (stockIndexQuoteView != null) {
            stockIndexQuoteView.pause();
        }
    }

    /**
     * Service, state and quotes are pushed before resume so the view restarts with them. This
     * relies on onViewCreated having found the view.
     */
    private void startRefreshStockIndex(){
        stockIndexQuoteView.setContainerFragment(this);
        stockIndexQuoteView.setService(service);
        stockIndexQuoteView.setState(state);
        stockIndexQuoteView.setStockQuoteList(quoteList);
        stockIndexQuoteView.resume();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only the selected tab refreshes on resume. Other pages start when setUserVisibleHint
        // reports them visible.
        if(!TextUtils.isEmpty(selectTabName) && selectTabName.equals(tabName)){
            startRefreshStockIndex();
        }

    }

    /**
     *  切换默认展示
     *
     */
    public void switchToDefaultItem(String tabName){
        // This only changes which tab onResume treats as selected; nothing is refreshed now.
        selectTabName = tabName;
    }

    /**
     *
     * 切换到展开状态
     *
     */
    public void expandChart(){
        if(stockIndexQuoteView != null){
            stockIndexQuoteView.showChartMode();
        }

    }

    public void contract(){
        if(stockIndexQuoteView != null){
            stockIndexQuoteView.restoreSingleLineMode();
        }
    }


    /**
     * The field keeps the given fragment, while the view is always given this fragment.
     */
    public void setContainerFragment(Fragment containerFragment) {
        Log.e("jdoe","setContainerFragment:");
        this.containerFragment = containerFragment;
        if(stockIndexQuoteView != null){
           stockIndexQuoteView.setContainerFragment(this);
        }
    }


    public void setService(MessageService service) {
        Log.e("jdoe","setService:");
        this.service = service;
        if(stockIndexQuoteView != null){
            stockIndexQuoteView.setService(service);
        }
    }

    /**
     * This reads the view's own state rather than the state field, so stockIndexQuoteView must
     * already be set.
     */
    public boolean isContractState(){
        return stockIndexQuoteView.getState() == 1;
    }


    public void setOnChartPressListener(DragListener onChartPressListener) {
        this.onChartPressListener = onChartPressListener;
    }

    public void setOnSingleLineViewClickListener(View.OnClickListener listener) {
        this.onSingleLineViewClickListener = listener;
    }

    public void updateState(int targetState){
        this.state = targetState;
        if(stockIndexQuoteView != null){
            stockIndexQuoteView.setState(state);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(stockIndexQuoteView != null){
            // Pausing resets both the field and the view to the contracted state, so a resumed
            // page starts contracted.
            updateState(1);
            stockIndexQuoteView.pause();
        }
    }

}
