/*
 * Shows the large-deal trade list for one stock below a header with its name, price and change.
 * The quote comes in through the arguments; initView wires pull-to-refresh and load-more to a
 * FundBigDealLoader, which fills the bdData list shown by BigDealAdapter, and it then requests the
 * full quote over HTTP. When that quote arrives, its tick size is copied into the passed quote,
 * the header is drawn and made clickable, and the QuoteHeartbeatController query starts. The
 * controller gets its MessageService through a binding made in onViewCreated and released in
 * onDestroyView. The query stops on pause and restarts on later resumes.
 */
package com.sollenex.android.stock.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.querier.QuoteHeartbeatController;
import com.sollenex.android.common.querier.engine.QuoteQueryEngine;
import com.sollenex.android.common.querier.requests.SymbolQuery;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.message.client.ValueBinder;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.adapter.BigDealAdapter;
import com.sollenex.android.stock.model.FundBigDealBean;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.subpage.fund.FundBigDealLoader;

import java.util.ArrayList;

/**
 * 成交明细页面
 */

public class BigDealListDetailFragment extends BaseFragment {

    /**
     * Changed in place: it takes the loaded tick size and every matching Quotec update. The same
     * object is handed to the adapter and to the loader.
     */
    private StockQuote quote;
    private QuoteHeartbeatController quoteSubscriber;
    private StockColorScheme stockColor;
    private FundBigDealLoader bigDealController;


    private ListView listView;
    private BigDealAdapter bigDealAdapter;
    private View view;
    private TextView stockName;
    private TextView stockPrice;
    private TextView stockChange;
    private TextView stockPercent;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * The fragment owns this list and shares it with the loader and the adapter; while it is
     * empty, changeToBigDeal triggers the first load.
     */
    private ArrayList<FundBigDealBean> bdData = new ArrayList<>();


    /**
     * Stays false until the first pause. This keeps the first onResume from starting the query,
     * which instead starts in onStockQuoteLoaded; after a pause, the next resume restarts it.
     */
    private boolean isRestart = false;
    private MessageService messageService;

    /**
     * Takes the MessageService out of the ValueBinder and hands it to the heartbeat controller; on
     * disconnect the controller gets null.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            messageService = (MessageService) ((ValueBinder) iBinder).getValue();
            setService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            setService(null);
        }
    };



    /**
     * The quote is stored under "quote" and read back in onCreate; without it, quote stays null
     * and initView fails on quote.symbol.
     */
    public static BigDealListDetailFragment getInstance(StockQuote quote){
        BigDealListDetailFragment fragment = new BigDealListDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote",quote);
        fragment.setArguments(bundle);
        return fragment;
    }

    public BigDealListDetailFragment(){
        quoteSubscriber = new QuoteHeartbeatController(new QuoteQueryEngine(2000L));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments()!=null){
            quote = getArguments().getParcelable("quote");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // view must be assigned before initView, because every lookup there goes through it.
        view = inflater.inflate(R.layout.fragment_big_deal_list,container,false);
        initView();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stockColor = StockColorScheme.getInstance();
        // The service is started if needed (BIND_AUTO_CREATE); its connection callback feeds
        // setService.
        Intent i = new Intent(getActivity(), MessageService.class);
        // Unbound in onDestroyView.
        getActivity().bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void initView() {
        stockName = (TextView)view.findViewById(R.id.big_deal_stock_name);
        stockPrice = (TextView)view.findViewById(R.id.big_deal_stock_price);
        stockChange = (TextView)view.findViewById(R.id.big_deal_stock_change);
        stockPercent = (TextView)view.findViewById(R.id.big_deal_stock_percent);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout_big_deal);

        //默认开启上拉加载
        smartRefreshLayout.setEnableRefresh(true);
        //下拉
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> startRefresh(smartRefreshLayout));
        //上拉
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> startLoadMore(smartRefreshLayout));

        listView = (ListView)view.findViewById(R.id.big_deal_list_view);
        // The adapter survives view recreation, so existing rows are reattached to the new
        // ListView instead of being rebuilt.
        if(bigDealAdapter==null){
            bigDealAdapter = new BigDealAdapter(getContext(),quote);
        }
        listView.setAdapter(bigDealAdapter);

        // The adapter must exist before changeToBigDeal, because the loader is built with it.
        changeToBigDeal();
        requestQuote();
    }

    private void changeToBigDeal() {
        if(bigDealController==null){
            bigDealController = new FundBigDealLoader(bdData,quote,bigDealAdapter);
        }
        bigDealAdapter.setItems(bdData);
        // A recreated view that still holds rows shows them without fetching again.
        if(bdData.size() ==0){//第一次请求数据
            startRefresh(smartRefreshLayout);
        }
    }

    public void startRefresh(SmartRefreshLayout smartRefreshLayout){
        bigDealController.refreshData(smartRefreshLayout);
    }


    public void startLoadMore(SmartRefreshLayout smartRefreshLayout){
        bigDealController.loadMoreData(smartRefreshLayout);
    }



    private void requestQuote() {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        ApiSession.getOrCreateInstance().getHttpClient().getStockQuote(quote.symbol, new HostBoundRequest<StockQuote>(this) {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // On failure only a toast appears: the header stays empty, the header click is not
                // set and the quote query does not start.
                ToastUtil.showToast(getString(R.string.net_error));
            }

            @Override
            public void onResponse(final StockQuote quote) {
                onStockQuoteLoaded(quote);
            }
        });
    }

    private void onStockQuoteLoaded(final StockQuote loadedQuote) {
        // A null response leaves the header, the click handler and the query all untouched.
        if(loadedQuote == null){
            return;
        }
        // The quote handed in was made from a Stock, which carries no tick size: the header and the
        // rows take the loaded one's.
        quote.setTickSize(loadedQuote.getTickSize());
        // Redraws the rows so their prices use the new tick size.
        bigDealAdapter.notifyDataSetChanged();
        setQuoteDate();
        ThrottledClickListener listener = new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                StockDetailActivity.start(getContext(), new Stock(loadedQuote));
            }
        };
        // Taps closer than 1000 ms apart open the detail screen only once.
        listener.setIntervalMillis(1000L);
        view.findViewById(R.id.big_deal_stock_info_layout).setOnClickListener(listener);
        startImQuery();
        // Each loaded quote logs one tracking event that carries the symbol.
        TrackEvent event = new TrackEvent(2809, 1);
        event.addProperty("symbol", loadedQuote.symbol);
        EventTracker.track(event);
    }

    private void startImQuery(){
        // The query parameters must be forwarded before start, so the controller knows which
        // symbol to follow.
        bindIMQueryParam();
        quoteSubscriber.start();
    }

    private void bindIMQueryParam() {
        SymbolQuery symbolQuery = new SymbolQuery(quote, 1);
        quoteSubscriber.forwardQuote(symbolQuery);
    }

    private void cancelImQuery(){
        quoteSubscriber.stop();
    }

    public void setService(MessageService messageService){
        quoteSubscriber.bindService(messageService);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Marks that the next onResume must restart the query that is stopped here.
        isRestart = true;
        cancelImQuery();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isRestart){
            startImQuery();
        }
        isRestart = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bindService call in onViewCreated.
        getActivity().unbindService(mServiceConnection);
    }

    public void onUpdateQuotec(Quotec info) {
        // Updates for other symbols are ignored; a matching one is merged into quote and the
        // header is redrawn.
        if(TextUtils.equals(info.symbol,quote.symbol)){
            quote.updateQuotec(info);
            setQuoteDate();
        }
    }

    private void setQuoteDate(){
        stockName.setText(quote.name);
        stockPrice.setText(PriceFormatter.formatPrice(quote.getTickSize(), quote.current));
        // The price color compares current with last close: for example 10.5 against 10.2 gives
        // the up color, and equal values give the flat color. Change and percent are colored by
        // their own values through getChangeColor.
        if(quote.getCurrent() > quote.getLastClose()) {
            stockPrice.setTextColor(stockColor.getUpColor());
        } else if(quote.getCurrent() < quote.getLastClose()) {
            stockPrice.setTextColor(stockColor.getDownColor());
        } else {
            stockPrice.setTextColor(stockColor.getFlatColor());
        }

        stockChange.setText(NumberFormatter.formatChange(quote.change));
        stockChange.setTextColor(stockColor.getChangeColor(quote.change));
        stockPercent.setText(NumberFormatter.formatPercent(quote.percent,2));
        stockPercent.setTextColor(stockColor.getChangeColor(quote.percent));
    }
}
