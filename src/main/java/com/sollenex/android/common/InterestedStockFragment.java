/*
 * Drives a stock-picking screen: it loads a suggested list into the main grid, lets a keyword
 * search add more stocks, and on the next button follows every selected symbol before handing
 * control to the host through StartSnowballListener. onCreateView binds the views and attaches the
 * listeners. onViewCreated sets the texts from the "type" argument. onActivityCreated then creates
 * both adapters and starts the first fetch, so the listeners run only against adapters made later.
 * Typing is debounced through a main-thread Handler by 500 ms, while the keyboard action searches
 * at once. stockAdapter holds the chosen stocks and is passed to searchAdapter with every result
 * set.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.GroupDialogHelper;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.adapter.InterestSearchAdapter;
import com.sollenex.android.common.adapter.InterestStockAdapter;
import com.sollenex.android.common.model.InterestStock;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.ResultBean;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;

import java.util.ArrayList;

public class InterestedStockFragment extends Fragment {
    @BindView(R.id.search_input_text) EditText inputText;
    @BindView(R.id.action_delete_text) ImageView deleteText;
    @BindView(R.id.tv_next) TextView tvNext;
    @BindView(R.id.gird_assets) GridView stockGridView;
    @BindView(R.id.gird_search) GridView searchGridView;
    @BindView(R.id.rl_bottom) RelativeLayout bottomLayout;
    @BindView(R.id.empty_layout) RelativeLayout emptyLayout;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.tv_content) TextView tvContent;
    private InterestStockAdapter stockAdapter;
    private InterestSearchAdapter searchAdapter;
    private StartSnowballListener nextStepListener;
    /**
     * Boxed flag that picks the guide texts; it stays false unless the "type" argument says
     * otherwise.
     */
    private Boolean isGuide = false;
    /**
     * The only message code the handler acts on; it is used both for debounced searches and for
     * immediate ones.
     */
    private final static int DO_SEARCH = 0;

    public InterestedStockFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interested_stock, container, false);
        // Binding has to come before initView, because initView attaches listeners to the bound
        // views.
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adapters are built here rather than in onCreateView, so getContext() is available and
        // the views are already bound.
        initData();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the fragment keeps the non-guide texts and the "nga" source.
        if (getArguments() != null) {
            isGuide = getArguments().getBoolean("type", false);
        }
        // One event is built before the branch so that each mode only adds its own source property
        // before it is sent.
        TrackEvent trackEvent = new TrackEvent(999, 10);
        if (isGuide) {
            tvTitle.setText(R.string.add_interest_stock);
            tvContent.setText(R.string.public_timeline_stock_discuss);
            tvNext.setText(R.string.quick_add_stock);
            trackEvent.addProperty("source", "noa");
        } else {
            tvTitle.setText(R.string.add_interest_assets);
            tvContent.setText(R.string.public_timeline_assets_discuss);
            tvNext.setText(R.string.complete);
            trackEvent.addProperty("source", "nga");
        }
        EventTracker.track(trackEvent);
    }

    private void initData() {
        stockAdapter = new InterestStockAdapter(getContext());
        stockGridView.setAdapter(stockAdapter);

        searchAdapter = new InterestSearchAdapter(getContext());
        searchGridView.setAdapter(searchAdapter);
        searchAdapter.setOnStockClickListener(new InterestSearchAdapter.OnStockClickListener() {
            @Override
            public void onStockClick(Stock stock) {
                // Clearing the input runs afterTextChanged with empty text, which hides the search
                // grid and shows the stock grid again before the quote arrives.
                inputText.setText("");
                getStockInfo(stock);
                TrackEvent trackEvent = new TrackEvent(999, 8);
                trackEvent.addProperty("click_symbol", stock.getSymbol());
                EventTracker.track(trackEvent);
            }
        });
        getStock();
    }

    private void getStockInfo(Stock stock) {
        ArrayList<String> symbolList = new ArrayList<>();
        symbolList.add(stock.getSymbol());
        // The host activity must implement HostLiveness, or this cast throws ClassCastException.
        ApiSession.getHttpClient().getStockQuote(stock.getSymbol(), new HostBoundRequest<StockQuote>((HostLiveness) getActivity()) {
            @Override
            public void onResponse(StockQuote data) {
                // The fetched quote joins the main grid, and the next button is then refreshed the
                // same way as after a toggle.
                stockAdapter.addStock(data);
                tvNext.setEnabled(stockAdapter.hasSelected());
                // Enabled means white text; disabled means the theme's level-3 text color, which
                // is resolved through the activity.
                tvNext.setTextColor(stockAdapter.hasSelected() ? ResourceUtils.getColor(R.color.white) : ResourceUtils.getColorFromTheme(R.attr.attr_text_level3_color, getActivity()));
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }
        });
    }

    private void getStock() {
        ApiSession.getHttpClient().getInterestStocks(new HttpCallback<ArrayList<InterestStock>>() {
            @Override
            public void onResponse(ArrayList<InterestStock> interestStocks) {
                // This callback is not tied to the host's lifetime, so a reply that arrives after
                // detach is dropped before getActivity() is used for the theme color.
                if (getActivity() == null) {
                    return;
                }
                stockAdapter.setStocks(interestStocks);
                tvNext.setEnabled(stockAdapter.hasSelected());
                tvNext.setTextColor(stockAdapter.hasSelected() ? ResourceUtils.getColor(R.color.white) : ResourceUtils.getColorFromTheme(R.attr.attr_text_level3_color, getActivity()));
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }
        });
    }

    private void initView() {
        // Listeners are attached in onCreateView, but the adapters they use are only created in
        // onActivityCreated.
        inputText.addTextChangedListener(textWatcher);
        stockGridView.setOnItemClickListener(stockItemClickListener);
        tvNext.setOnClickListener(nextClickListener);
        inputText.setOnEditorActionListener(editorActionListener);
    }

    private void followStock() {
        ApiSession.getOrCreateInstance();
        // Sends the symbols the adapter reports as selected; on success it moves on, and on
        // failure it only shows a toast.
        ApiSession.getHttpClient().followStocks(stockAdapter.getSelectedSymbols(), 1, new HostBoundRequest<ResultBean>((HostLiveness) getActivity()) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onResponse(ResultBean result) {
                // nextStepListener is called with no null check, so setNextClickListener must be
                // called before a follow can succeed.
                nextStepListener.startSnowball();
            }
        });
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Blank or whitespace-only input returns false and leaves the key event to the default
            // handling.
            if (!TextUtils.isEmpty(inputText.getText().toString().trim())) {
                GroupDialogHelper.hideKeyboard((BaseActivity) getActivity());
                // Cancels any debounced search that is still pending, so only this immediate
                // search runs.
                handler.removeCallbacksAndMessages(null);
                Message message = new Message();
                message.what = DO_SEARCH;
                message.obj = inputText.getText().toString().trim();
                handler.sendMessage(message);
                EventTracker.track(new TrackEvent(999, 7));
                return true;
            } else {
                return false;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty or all-space text restores the suggestion view: it clears the search results,
            // shows the main grid and bottom bar, and hides the delete icon.
            if (s.toString().trim().length() == 0) {
                stockGridView.setVisibility(View.VISIBLE);
                searchAdapter.setData(new ArrayList<Stock>(), stockAdapter.getStocks());
                searchGridView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                deleteText.setVisibility(View.GONE);
            } else {
                stockGridView.setVisibility(View.GONE);
                searchGridView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                deleteText.setVisibility(View.VISIBLE);
                // Each keystroke drops the previous pending search, so a search fires only after
                // 500 ms without typing; typing "a" then "b" within 500 ms searches only "ab".
                handler.removeCallbacksAndMessages(null);
                Message message = new Message();
                message.what = DO_SEARCH;
                message.obj = s.toString().trim();
                handler.sendMessageDelayed(message, 500);
            }
        }
    };

    @OnClick(R.id.action_delete_text)
    public void clickDelete(View view) {
        TrackEvent trackEvent = new TrackEvent(999, 9);
        trackEvent.addProperty("search_content", inputText.getText().toString());
        EventTracker.track(trackEvent);
        inputText.setText("");
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DO_SEARCH) {
                // msg.obj is always the trimmed input text that was set by the sender.
                doSearch((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    private AdapterView.OnItemClickListener stockItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Toggles the tapped item, then recomputes the button state from the whole selection
            // rather than from this one item.
            stockAdapter.toggleSelected(position);
            tvNext.setEnabled(stockAdapter.hasSelected());
            tvNext.setTextColor(stockAdapter.hasSelected() ? ResourceUtils.getColor(R.color.white) : ResourceUtils.getColorFromTheme(R.attr.attr_text_level3_color, getActivity()));
            TrackEvent trackEvent = new TrackEvent(999, 6);
            trackEvent.addProperty("symbol_name", stockAdapter.getNameAt(position));
            EventTracker.track(trackEvent);
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            followStock();
            // The click is tracked at once, whether or not the follow request later succeeds.
            EventTracker.track(new TrackEvent(999, 5));
        }
    };

    private void doSearch(final String key) {
        ApiSession.getOrCreateInstance();
        // Sends the keyword with 1, 50 and the current user's id; replies come back through the
        // host's HostLiveness.
        ApiSession.getHttpClient().searchStocks(key, 1, 50, UserSession.getInstance().getUserId(), new HostBoundRequest<ArrayList<Stock>>((HostLiveness) getActivity()) {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }

            @Override
            public void onResponse(ArrayList<Stock> stocks) {
                // A hidden search grid means the input was cleared or an empty result is showing,
                // so a late reply is ignored rather than overwriting that view.
                if (searchGridView.getVisibility() == View.GONE) {
                    return;
                }

                // A null or empty reply shows the empty view instead of the results grid.
                if (stocks != null && stocks.size() != 0) {
                    emptyLayout.setVisibility(View.GONE);
                    searchGridView.setVisibility(View.VISIBLE);
                    // The keyword is set before the data, so the adapter has it when the new
                    // results are applied.
                    searchAdapter.setKeyword(key);
                    searchAdapter.setData(stocks, stockAdapter.getStocks());// 搜索结果
                } else {
                    showEmptyView();
                }

            }
        });
    }

    private void showEmptyView() {
        // Clears old results so the hidden grid does not keep stale items, then hides both grids
        // behind the empty layout.
        searchAdapter.setData(new ArrayList<Stock>(), stockAdapter.getStocks());
        stockGridView.setVisibility(View.GONE);
        searchGridView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    public void setNextClickListener(StartSnowballListener listener) {
        this.nextStepListener = listener;
    }

    /**
     * The host implements this to continue its flow after the follow request succeeds.
     */
    interface StartSnowballListener {
        void startSnowball();
    }
}
