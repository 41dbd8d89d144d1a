/*
 * Runs the screen for adding a simulated trade (buy, sell, bonus, or join/split of shares) or
 * editing an existing one. Views are bound with ButterKnife, and each typed field writes into the
 * presenter's SimulationOrderParamsObj through OrderInputListener. The presenter calls back
 * through the SimulateOrderView methods to refresh the stock, date, quote and order type. Default
 * commission and tax values are read per market and action from SimulateMarketSettings, and
 * written back only after a successful submit. The view setup in initView must run before
 * initData, and the custom keyboard is created last in onViewCreated.
 */
package com.sollenex.android.trade.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberUtils2;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.search.SearchStockForTradeActivity;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.common.widget.CustomKeyboardUtil;
import com.sollenex.android.common.widget.IndicatorTabLayout;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.SimulateMarketSettings;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.android.trade.contract.SimulateOrderContract;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.model.SimulationOrderParamsObj;
import com.sollenex.android.trade.presenter.OrderPresenter2;
import com.sollenex.android.trade.view.OrderInputLayout;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.functions.Action0;

public class SimulationOrderFragment extends MVPBaseFragment<SimulateOrderContract.SimulateOrderPresenter> implements SimulateOrderContract.SimulateOrderView {
    /**
     * Request code for the stock search screen. onActivityResult reads the chosen Stock from the
     * "extra_stock" extra.
     */
    private final int REQUEST_CODE_SEARCH_STOCK = 1;
    /**
     * Request code for the remark editor. The remark goes out and comes back under the same
     * "arg_origin_remark" key.
     */
    private final int REQUEST_CODE_ADD_REMARK = 2;

    /**
     * Transaction passed in the arguments for editing. When it is non-null the fragment is in
     * update mode.
     */
    private SimulateTransaction transactionForModify;

    @BindView(R.id.order_tab_layout)
    IndicatorTabLayout uiTabLayout;
    @BindView(R.id.order_stock)
    TextView uiSearchStock;
    @BindView(R.id.order_stock_clear)
    ImageView uiSearchClear;
    @BindView(R.id.order_date)
    TextView uiDate;
    @BindView(R.id.order_buy_price)
    OrderInputLayout uiBuyPrice;
    @BindView(R.id.order_buy_amount)
    OrderInputLayout uiBuyAmount;
    @BindView(R.id.order_commission)
    OrderInputLayout orderCommissionInput;
    @BindView(R.id.order_tax)
    OrderInputLayout orderTaxInput;
    @BindView(R.id.order_remark)
    TextView remarkTextView;
    @BindView(R.id.bonus_tax)
    OrderInputLayout bonusTaxInput;
    @BindView(R.id.order_submit_text)
    TextView submitButton;
    @BindView(R.id.join_split_selected_value)
    TextView joinSplitSelectedValue;
    @BindView(R.id.after_join_split_hold_count)
    TextView afterJoinSplitHoldCountView;
    @BindView(R.id.join_split_selector)
    View joinSplitSelectorView;
    @BindView(R.id.order_price_ceil)
    TextView uiPriceCeil;
    @BindView(R.id.order_price_floor)
    TextView uiPriceFloor;
    @BindView(R.id.order_price_lastest)
    TextView uiPriceLastest;
    @BindView(R.id.order_price_ceil_label)
    TextView uiPriceCeilLabel;
    @BindView(R.id.order_price_floor_label)
    TextView uiPriceFloorLabel;
    @BindView(R.id.share_checkbox)
    CheckBox shareCheckbox;
    @BindView(R.id.order_date_label)
    TextView uiDateLabel;
    @BindView(R.id.ten_stocks_shares_presented)
    OrderInputLayout tenStocksSharesPresented;
    @BindView(R.id.ten_stocks_shares_increase)
    OrderInputLayout tenStocksSharesIncrease;
    @BindView(R.id.ten_stocks_bonus_dividend)
    OrderInputLayout tenStocksBonusDividend;
    @BindView(R.id.join_split_stock_count)
    OrderInputLayout joinSplitStockCountInput;

    /**
     * Holds the ButterKnife binding made in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    @BindView(R.id.order_normal_columns)
    View normalColumnsView;
    @BindView(R.id.order_bonus_columns)
    View bonusColumnsView;
    @BindView(R.id.order_join_split_columns)
    View joinSplitColumnsView;

    /**
     * Content view of the join/split dropdown. It is built lazily on the first selector click and
     * reused for each new PopupWindow.
     */
    private LinearLayout joinSplitSelectorMenuView;
    private PopupWindow joinSplitSelectorMenu;
    /**
     * Typed reference to the presenter built in createPresenter. Some calls go through mPresenter
     * from the base class instead.
     */
    private SimulateOrderContract.SimulateOrderPresenter presenter;

    /**
     * Stored so it can be applied to the keyboard whether the keyboard exists before or after
     * setKeyboardViewChangedListener is called.
     */
    private CustomKeyboardUtil.KeyboardViewChangedListener mKeyboardViewChangedListener;
    private CustomKeyboardUtil mKeyboardUtil = null;

    /**
     * True while editing an existing transaction. In that mode the code skips default fee values
     * and incoming buy prices, hides the clear icon, and finishes the activity after a successful
     * submit.
     */
    private boolean isUpdating = false;
    /**
     * Market of the currently quoted stock. It stays null until setupCommissionAndTaxMenu receives
     * a non-null quote, and while it is null no fee defaults are loaded or stored.
     */
    private SimulateMarket simulateMarket;

    /**
     * Factory that attaches the caller's argument bundle. initData and createPresenter read their
     * extras from it.
     */
    public static SimulationOrderFragment createInstance(Bundle args) {
        SimulationOrderFragment orderFragment = new SimulationOrderFragment();
        orderFragment.setArguments(args);
        return orderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, as Fragment.onCreateView
        // requires. The views are bound immediately so the @BindView fields are usable from
        // onViewCreated on.
        View view = inflater.inflate(R.layout.fragment_order_simulation, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs first so the tab listener and the commission/tax menus exist before
        // initData selects menu entries by value. The keyboard util is created last because the
        // focus callbacks that call switchKeyboard depend on it.
        initView(view);
        initData();
        ensureKeyboardUtil();
    }

    /**
     * Seeds the form from the arguments. In update mode the fields come from the parcelable
     * transaction. Otherwise they come from the symbol, stock type and order type extras, with
     * today's date. If a symbol results, a stock is loaded through the presenter, and the order
     * type is passed on at the end.
     */
    private void initData() {
        if (getArguments() == null) {
            return;
        }

        transactionForModify = getArguments().getParcelable("EXTRA_SIMULATION_TRANSACTION");
        // The mode is decided once here, and every later isUpdating check depends on it.
        isUpdating = transactionForModify != null;

        String symbol;
        int type;
        String orderType;
        // 更新
        if (isUpdating) {
            symbol = transactionForModify.getSymbol();
            // An edited transaction always loads its stock with type 11. The submit button starts
            // enabled in this mode.
            type = 11;
            orderType = SimulationOrderParamsObj.parseServerOrderType(transactionForModify.getType());

            // Carries the transaction id into the order params so the submit edits that
            // transaction instead of adding a new one.
            mPresenter.buildOrderParams().setTid(transactionForModify.getTid());
            ensureValuesByModifyTransaction(transactionForModify, orderType);

        } else {
            // 新增
            symbol = getArguments().getString("EXTRA_SYMBOL");
            // A missing stock type gives -1, which the branch below treats as a symbol that should
            // be kept.
            type = getArguments().getInt("EXTRA_STOCK_TYPE", -1);
            orderType = getArguments().getString("EXTRA_ORDER_TYPE", "BUY");
            if (!TextUtils.isEmpty(symbol) && !PriceFormatter.isSupportedType(type)) {
                showTipNotSupport();
                // A symbol given without a stock type (-1, as the history menu opens it) stays.
                if (type != -1) {
                    symbol = null;
                }
            }

            // Builds today's date without zero padding. For example, month index 2 and day 7 give
            // "…-3-7", while selectDate pads the same day to "…-03-07".
            Calendar cal = Calendar.getInstance();
            String date = String.format("%d-%s-%s", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
            mPresenter.onOrderTypeSelected(date);
        }

        // Stays empty when there was no symbol or an unsupported typed symbol was dropped. In that
        // case no stock is requested and the user must search for one.
        if (!TextUtils.isEmpty(symbol)) {
            Stock stock = new Stock(symbol);
            stock.setType(type);
            presenter.onStockSelectedAndRefresh(stock, false);
            presenter.onDateSelected(symbol);
        }

        presenter.onStockCodeInput(orderType);

        // New orders start with the submit button disabled, and edits start with it enabled.
        setSubmitBtnEnable(isUpdating);
    }

    /**
     * Copies the edited transaction into the form and locks it to that transaction's order type.
     * The stock selector and the join/split selector are disabled, and every tab except the
     * matching one is hidden. A positive fixed fee selects amount mode (menu value 1). Otherwise
     * the stored rate is shown in per-mille mode (menu value 2).
     */
    private void ensureValuesByModifyTransaction(SimulateTransaction transaction, String orderType) {
        // 不能切换到其他模式
        uiSearchStock.setEnabled(false);

        submitButton.setText(R.string.trade_simulate_update);

        // The transaction time is in epoch milliseconds. It is formatted the same unpadded way as
        // today's date in initData.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(transaction.getTime());
        String date = String.format("%d-%s-%s", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
        mPresenter.onOrderTypeSelected(date);

        if ("BUY".equals(orderType)
                || "SELL".equals(orderType)) {
            uiBuyPrice.getEditText().setText(String.valueOf(transaction.getPrice()));

            // Grouping is turned off so that, for example, 12000 shares appear as "12000" rather
            // than "12,000", which the numeric input would not accept.
            DecimalFormat format = new DecimalFormat();
            format.setGroupingUsed(false);
            uiBuyAmount.getEditText().setText(format.format(transaction.getShares()));

            int commissionType;
            double commission;

            // Example: commission 5.0 selects menu value 1 and shows "5.0". Commission 0 with rate
            // 0.3 selects value 2 and shows "0.3".
            if (transaction.getCommission() > 0) {
                commissionType = 1;
                commission = transaction.getCommission();
            } else {
                commissionType = 2;
                commission = transaction.getCommissionRate();
            }

            orderCommissionInput.selectByValue(String.valueOf(commissionType));
            orderCommissionInput.getEditText().setText(String.valueOf(commission));

            int taxType;
            double tax;

            // Uses the same rule as the commission: a positive fixed tax takes priority over the
            // tax rate.
            if (transaction.getTax() > 0) {
                taxType = 1;
                tax = transaction.getTax();
            } else {
                taxType = 2;
                tax = transaction.getTaxRate();
            }
            orderTaxInput.selectByValue(String.valueOf(taxType));
            orderTaxInput.getEditText().setText(String.valueOf(tax));

        } else if ("BONUS".equals(orderType)) {
            // Bonus transactions store their per-unit figures, which fill the increase, presented
            // and dividend fields.
            tenStocksSharesIncrease.getEditText().setText(String.valueOf(transaction.getUnitIncreaseShares()));
            tenStocksSharesPresented.getEditText().setText(String.valueOf(transaction.getUnitShares()));
            tenStocksBonusDividend.getEditText().setText(String.valueOf(transaction.getUnitDividend()));

            int type;
            double tax;

            if (transaction.getTax() > 0) {
                type = 1;
                tax = transaction.getTax();
            } else {
                type = 2;
                tax = transaction.getTaxRate();
            }
            bonusTaxInput.selectByValue(String.valueOf(type));
            bonusTaxInput.getEditText().setText(String.valueOf(tax));

        } else if ("JOIN_SPLIT_SHARES".equals(orderType)) {
            // A transaction type of 8 is shown as a split and anything else as a join. The choice
            // is passed to onPercentSelected as 1 for split and 2 for join, the same values the
            // dropdown uses.
            boolean isSplit = transaction.getType() == 8;
            joinSplitSelectedValue.setText(isSplit ? R.string.trade_simulate_split_shares : R.string.trade_simulate_join_shares);
            joinSplitStockCountInput.getTitleText().setText(isSplit ? R.string.trade_simulate_after_split_title : R.string.trade_simulate_after_join_title);
            joinSplitStockCountInput.getEditText().setText(String.valueOf(transaction.getUnitShares()));

            // The join/split choice can't be changed while editing, so the dropdown arrow is
            // hidden as well.
            joinSplitSelectorView.setEnabled(false);
            joinSplitSelectorView.findViewById(R.id.order_input_selector_arrow).setVisibility(View.GONE);

            mPresenter.onPercentSelected(isSplit ? 1 : 2);
        }

        remarkTextView.setText(transaction.getComment());
        // The remark is written to the order params directly because it bypasses the remark
        // editor's result path.
        mPresenter.buildOrderParams().setRemark(transaction.getComment());

        // Tab indices 0 to 3 follow the same order as initView and tabChangeListener: BUY, SELL,
        // BONUS, JOIN_SPLIT_SHARES.
        uiTabLayout.getTabAt(0).setVisibility("BUY".equals(orderType) ? View.VISIBLE : View.GONE);
        uiTabLayout.getTabAt(1).setVisibility("SELL".equals(orderType) ? View.VISIBLE : View.GONE);
        uiTabLayout.getTabAt(2).setVisibility("BONUS".equals(orderType) ? View.VISIBLE : View.GONE);
        uiTabLayout.getTabAt(3).setVisibility("JOIN_SPLIT_SHARES".equals(orderType) ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the commission and tax unit menus for the quoted stock's currency, and records the
     * stock's market in simulateMarket. With a null quote, the labels use RMB and simulateMarket
     * keeps its previous value. Default values are loaded only for new orders once a market is
     * known.
     */
    private void setupCommissionAndTaxMenu(StockQuote quote) {

        String currency = "CNY";
        if (quote != null) {
            simulateMarket = getMarketBySymbolAndType(quote.symbol, quote.type);
            currency = quote.currency;
        }

        String currencyType;
        // Only CNY, USD and HKD have their own labels, and any other currency falls back to the
        // RMB label.
        if ("CNY".equals(currency)) {
            currencyType = getString(R.string.trade_currency_rmb_yuan);
        } else if ("USD".equals(currency)) {
            currencyType = getString(R.string.trade_currency_usd);
        } else if ("HKD".equals(currency)) {
            currencyType = getString(R.string.trade_currency_hkd);
        } else {
            currencyType = getString(R.string.trade_currency_rmb_yuan);
        }

        String commission = getString(R.string.commission);
        // LinkedHashMap keeps the insertion order, so the per-mille rate entry (value "2") is
        // listed before the fixed amount entry (value "1").
        LinkedHashMap<String, String> menu = new LinkedHashMap<>();
        menu.put(commission + "(‰)", String.valueOf(2));
        menu.put(String.format("%s(%s)", commission, currencyType), String.valueOf(1));
        orderCommissionInput.setMenu(menu);

        String tax = getString(R.string.tax);
        menu = new LinkedHashMap<>();
        menu.put(tax + "(‰)", String.valueOf(2));
        menu.put(String.format("%s(%s)", tax, currencyType), String.valueOf(1));
        orderTaxInput.setMenu(menu);

        // The bonus tax input receives the same map instance as the order tax input, so both menus
        // show the same labels and values.
        bonusTaxInput.setMenu(menu);

        if (simulateMarket != null && !isUpdating) {
            setCommissionAndTaxDefaultValue(simulateMarket);
        }
    }

    /**
     * Fills commission and tax with the values remembered for this market and the current action.
     * Only empty fields are filled, so text the user typed survives tab switches. A remembered
     * value of 0 leaves the field empty. For BONUS only the bonus tax is filled, and other actions
     * get nothing.
     */
    private void setCommissionAndTaxDefaultValue(SimulateMarket market) {

        String action = presenter.buildOrderParams().getAction();

        if (action.equals("BUY") || action.equals("SELL")) {

            // 佣金
            if (TextUtils.isEmpty(orderCommissionInput.getEditText().getText().toString())) {
                int commissionType = SimulateMarketSettings.getCommissionType(simulateMarket, action);
                orderCommissionInput.selectByValue(String.valueOf(commissionType));

                double commission = SimulateMarketSettings.getCommissionValue(simulateMarket, action);
                orderCommissionInput.getEditText().setText(commission == 0 ? "" : String.valueOf(commission));
            }

            // 印花税
            if (TextUtils.isEmpty(orderTaxInput.getEditText().getText().toString())) {
                int taxType = SimulateMarketSettings.getTaxType(simulateMarket, action);
                orderTaxInput.selectByValue(String.valueOf(taxType));

                double tax = SimulateMarketSettings.getTaxValue(simulateMarket, action);
                orderTaxInput.getEditText().setText(tax == 0 ? "" : String.valueOf(tax));
            }

        } else if (action.equals("BONUS")) {
            // 税
            if (TextUtils.isEmpty(bonusTaxInput.getEditText().getText().toString())) {
                int taxType = SimulateMarketSettings.getTaxType(market, action);
                bonusTaxInput.selectByValue(String.valueOf(taxType));

                double tax = SimulateMarketSettings.getTaxValue(market, action);
                bonusTaxInput.getEditText().setText(tax == 0 ? "" : String.valueOf(tax));
            }
        }
    }

    /**
     * Remembers the fees of a successful order per market and action so
     * setCommissionAndTaxDefaultValue can offer them next time. An empty field is stored as rate
     * mode (2) with value 0. For example, a blank tax field is restored later as per-mille mode
     * with an empty text.
     */
    private void storeCommissionAndTaxValue(SimulateMarket market) {
        if (market == null) {
            return;
        }

        String action = presenter.buildOrderParams().getAction();

        if (action.equals("BUY") || action.equals("SELL")) {
            // 记录佣金
            int orderCommissionType;
            double orderCommissionValue = 0;

            if (!TextUtils.isEmpty(orderCommissionInput.getEditText().getText().toString())) {
                // The type and value come from the order params, which the input listeners keep in
                // sync with the menu choice and the typed text.
                orderCommissionType = mPresenter.buildOrderParams().getOrderCommissionType();
                orderCommissionValue = mPresenter.buildOrderParams().getOrderCommissionValue();

            } else {
                orderCommissionType = 2;
            }

            SimulateMarketSettings.setCommissionType(market, action, orderCommissionType);
            SimulateMarketSettings.setCommissionValue(market, action, orderCommissionValue);


            // 记录印花税
            int orderTaxType;
            double orderTaxValue = 0;

            if (!TextUtils.isEmpty(orderTaxInput.getEditText().getText().toString())) {
                orderTaxType = mPresenter.buildOrderParams().getOrderTaxType();
                orderTaxValue = mPresenter.buildOrderParams().getOrderTaxValue();

            } else {
                orderTaxType = 2;
            }

            SimulateMarketSettings.setTaxType(market, action, orderTaxType);
            SimulateMarketSettings.setTaxValue(market, action, orderTaxValue);

        } else if (action.equals("BONUS")) {

            // 记录税
            int taxType;
            double taxValue = 0;

            if (!TextUtils.isEmpty(bonusTaxInput.getEditText().getText().toString())) {
                taxType = mPresenter.buildOrderParams().getBonusTaxType();
                taxValue = mPresenter.buildOrderParams().getBonusTaxValue();

            } else {
                taxType = 2;
            }

            SimulateMarketSettings.setTaxType(market, action, taxType);
            SimulateMarketSettings.setTaxValue(market, action, taxValue);
        }
    }

    /**
     * Maps a stock type code, and for some ranges the symbol prefix, to a simulation market. The
     * specific checks for 13, 18 and 23 come before the 10–29 range check, because that range
     * would otherwise claim them. Types below 0, 50–59, and above 61 fall back to US.
     */
    public static SimulateMarket getMarketBySymbolAndType(String symbol, int stockType) {
        if (stockType >= 0 && stockType < 10)
            // 美股
            return SimulateMarket.US;
        else if (stockType == 13)
            // 封闭式基金
            return SimulateMarket.CLOSE_FUND;

        else if (stockType == 18
                || stockType == 23)
            // 货币基金
            return SimulateMarket.CURRENCY_FUND;

        else if (stockType >= 10 && stockType < 30) {
            // B 股单独处理
            if (symbol.startsWith("SH900"))
                return SimulateMarket.SHB;
            else if (symbol.startsWith("SZ200"))
                return SimulateMarket.SZB;

            return SimulateMarket.CHA;

        } else if (stockType >= 30 && stockType < 40)
            // 港股
            return SimulateMarket.HK;

        else if (stockType >= 40 && stockType < 50) {

            // Passes the last three characters of the symbol to getBitCoin. A symbol shorter than
            // three characters would make substring throw.
            String id = symbol.substring(symbol.length() - 3, symbol.length());
            return SimulateMarket.getBitCoin(id);
        } else if (stockType == 60 || stockType == 61) {
            // 三板
            return SimulateMarket.THIRD_BOARD;
        } else {
            return SimulateMarket.US;
        }
    }

    /**
     * Sets focus on the parent layout, hooks up the tab listener, and selects the tab for the
     * requested order type. It then sets the input widgets and builds the default currency menus.
     * Any order type other than the four known values leaves the tab unchanged.
     */
    private void initView(View view) {
        focusTop(view);
        uiTabLayout.setOnTabChangeListener(tabChangeListener);

        String orderType = getArguments().getString("EXTRA_ORDER_TYPE", "BUY");

        if ("BUY".equals(orderType)) {
            uiTabLayout.selectTab(0);

        } else if ("SELL".equals(orderType)) {
            uiTabLayout.selectTab(1);

        } else if ("BONUS".equals(orderType)) {
            uiTabLayout.selectTab(2);

        } else if ("JOIN_SPLIT_SHARES".equals(orderType)) {
            uiTabLayout.selectTab(3);
        }

        initViewAttr();

        setupCommissionAndTaxMenu(null);
    }

    /**
     * Sets the look and behaviour of the input widgets. Each numeric field accepts decimals, the
     * price steps by 0.01 and the amount steps by 100, and every OrderInputLayout gets its own
     * OrderInputListener. The selector arrows of price and amount are hidden because those fields
     * have no menu.
     */
    private void initViewAttr() {
        uiBuyPrice.setPlusButtonImage(ResourceUtils.getDrawable(R.drawable.order_plus_buy));
        uiBuyPrice.setMinusButtonImage(ResourceUtils.getDrawableFromTheme(R.attr.attr_order_minus_buy_selector, getActivity()));

        uiBuyAmount.setPlusButtonImage(ResourceUtils.getDrawable(R.drawable.order_plus_buy));
        uiBuyAmount.setMinusButtonImage(ResourceUtils.getDrawableFromTheme(R.attr.attr_order_minus_buy_selector, getActivity()));

        uiSearchClear.setVisibility(View.INVISIBLE);

        uiPriceCeil.setTextColor(StockColorScheme.getInstance().getUpColor());
        uiPriceFloor.setTextColor(StockColorScheme.getInstance().getDownColor());

        uiBuyPrice.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        uiBuyAmount.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        orderCommissionInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        orderTaxInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        bonusTaxInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        tenStocksBonusDividend.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        tenStocksSharesIncrease.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        tenStocksSharesPresented.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        joinSplitStockCountInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        uiBuyPrice.setStepSize(0.01);
        uiBuyAmount.setStepSize(100.0);
        uiBuyPrice.getSelectorArrow().setVisibility(View.GONE);
        uiBuyAmount.getSelectorArrow().setVisibility(View.GONE);

        uiBuyPrice.setInputLayoutListener(new OrderInputListener(uiBuyPrice));
        uiBuyAmount.setInputLayoutListener(new OrderInputListener(uiBuyAmount));
        orderCommissionInput.setInputLayoutListener(new OrderInputListener(orderCommissionInput));
        orderTaxInput.setInputLayoutListener(new OrderInputListener(orderTaxInput));
        bonusTaxInput.setInputLayoutListener(new OrderInputListener(bonusTaxInput));
        tenStocksBonusDividend.setInputLayoutListener(new OrderInputListener(tenStocksBonusDividend));
        tenStocksSharesIncrease.setInputLayoutListener(new OrderInputListener(tenStocksSharesIncrease));
        tenStocksSharesPresented.setInputLayoutListener(new OrderInputListener(tenStocksSharesPresented));
        joinSplitStockCountInput.setInputLayoutListener(new OrderInputListener(joinSplitStockCountInput));

        joinSplitSelectorView.setOnClickListener(onJoinSplitSelectorClickListener);
    }

    /**
     * Returns the bottom edge of the submit button in screen coordinates. For example, a top at
     * y=1500 and a height of 120 give 1620.
     */
    public int getSubmitButtonY() {
        int[] location = new int[2];
        submitButton.getLocationOnScreen(location);

        return location[1] + submitButton.getHeight();
    }

    /**
     * Limits the number of integer and decimal digits per field by splitting the text at the first
     * two dots. Price allows 6.4 digits, amount 8.4, dividend 2.6, and the tax, commission and
     * share-count fields 4.4. Any other id passes.
     */
    private boolean inputIsLegal(OrderInputLayout orderInputLayout) {
        String strResult = orderInputLayout.getEditText().getText().toString();
        // split drops trailing empty parts: "" gives [""], "." gives an empty array, "12." gives
        // ["12"], and ".5" gives ["", "5"]. The two padding steps below always leave an integer
        // part and a decimal part, so "12345.6" in a tax field fails on its five integer digits.
        String strSub[] = strResult.split("\\.");
        if (strSub.length == 0) {
            strSub = new String[]{""};
        }

        if (strSub.length == 1) {
            strSub = new String[]{strSub[0], ""};
        }

        // 限制整数位数和小数位数
        boolean isLegal = true;
        switch (orderInputLayout.getId()) {
            case R.id.bonus_tax:
            case R.id.order_commission:
            case R.id.order_tax:
            case R.id.join_split_stock_count:
            case R.id.ten_stocks_shares_presented:
            case R.id.ten_stocks_shares_increase:
                isLegal = strSub[0].length() <= 4 && strSub[1].length() <= 4;
                break;
            case R.id.ten_stocks_bonus_dividend:
                isLegal = strSub[0].length() <= 2 && strSub[1].length() <= 6;
                break;
            case R.id.order_buy_amount:
                isLegal = strSub[0].length() <= 8 && strSub[1].length() <= 4;
                break;
            case R.id.order_buy_price:
                isLegal = strSub[0].length() <= 6 && strSub[1].length() <= 4;
                break;
        }

        return isLegal;
    }

    /**
     * Copies the field's text into the matching order parameter after each change. Text that won't
     * parse goes through NumberUtils2.parseDouble. The price is stored as the raw string, and the
     * join/split count goes to the presenter's onPriceInput instead of the params.
     */
    private void updateOrderParam(OrderInputLayout orderInputLayout) {
        SimulationOrderParamsObj paramsObj = presenter.buildOrderParams();
        String strResult = orderInputLayout.getEditText().getText().toString();
        switch (orderInputLayout.getId()) {
            case R.id.bonus_tax:
                double bonusTax = NumberUtils2.parseDouble(strResult);
                paramsObj.setBonusTaxValue(bonusTax);
                break;
            case R.id.order_commission:
                double orderCommission = NumberUtils2.parseDouble(strResult);
                paramsObj.setOrderCommissionValue(orderCommission);
                break;
            case R.id.order_tax:
                double orderTax = NumberUtils2.parseDouble(strResult);
                paramsObj.setOrderTaxValue(orderTax);
                break;
            case R.id.join_split_stock_count:
                double joinSplitInput = NumberUtils2.parseDouble(strResult);
                mPresenter.onPriceInput(joinSplitInput);
                break;
            case R.id.order_buy_price:
                paramsObj.setOrderPrice(strResult);
                break;
            case R.id.order_buy_amount:
                double orderAmount = NumberUtils2.parseDouble(strResult);
                paramsObj.setOrderAmount(orderAmount);
                break;
            case R.id.ten_stocks_bonus_dividend:
                double tenStocksBonusDividend = NumberUtils2.parseDouble(strResult);
                paramsObj.setTenStocksBonusDividend(tenStocksBonusDividend);
                break;
            case R.id.ten_stocks_shares_presented:
                double tenStocksSharesPresented = NumberUtils2.parseDouble(strResult);
                paramsObj.setTenStocksSharesPresented(tenStocksSharesPresented);
                break;
            case R.id.ten_stocks_shares_increase:
                double tenStocksSharesIncrease = NumberUtils2.parseDouble(strResult);
                paramsObj.setTenStocksSharesIncrease(tenStocksSharesIncrease);
                break;
        }
    }

    @Override
    public void setSubmitBtnEnable(boolean isEnable) {
        submitButton.setEnabled(isEnable);
        submitButton.setTextColor(isEnable ? getResources().getColor(R.color.white) : Color.parseColor("#55ffffff"));
    }

    /**
     * Gives focus to the parent layout so no input field takes focus when the view first appears.
     */
    private void focusTop(View view) {
        View parentView = view.findViewById(R.id.simulation_order_parent);
        parentView.setFocusable(true);
        parentView.setFocusableInTouchMode(true);
        parentView.requestFocus();
    }

    /**
     * Clearing focus from the inputs hides the current keyboard. The focus change is posted to the
     * main-thread worker, and isAdded stops it from running after the fragment has been detached.
     */
    private void discardInputViewFocus() {
        // 清除输入框焦点可以收起当前键盘
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (isAdded()) {
                    View view = findViewById(R.id.get_focus_view);
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                }
            }
        });
    }

    @Override
    public SimulateOrderContract.SimulateOrderPresenter createPresenter() {
        // Builds the presenter with the account from the arguments and keeps a typed copy in
        // presenter before returning it to the base class.
        presenter = new OrderPresenter2(this, (SimulateAccount) getArguments().getParcelable("EXTRA_SIMULATION_ACCOUNT"));
        return presenter;
    }

    @Override
    public void refreshStock(String stockName) {
        uiSearchStock.setText(stockName);

        if (TextUtils.isEmpty(stockName)) {
            uiSearchClear.setVisibility(View.INVISIBLE);

            refreshLastestPrice(null);
            uiBuyPrice.getEditText().setText("");
            uiBuyAmount.getEditText().setText("");

        } else {
            if (!isUpdating) {
                uiSearchClear.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updateCommissionAndTaxMenu(StockQuote stock) {
        setupCommissionAndTaxMenu(stock);
    }

    @Override
    public void refreshDate(String date) {
        uiDate.setText(date);
    }

    @Override
    public void refreshLastestPrice(StockQuote stock) {
        if (TextUtils.isEmpty(uiSearchStock.getText())) {
            defaultLastestPriceUI();
        }

        if (stock == null) return;

        String price;
        int priceColor;

        if (stock.percent > 0) {
            price = "%s(+%s%%)";
            priceColor = StockColorScheme.getInstance().getUpColor();

        } else {
            price = "%s(%s%%)";
            priceColor = StockColorScheme.getInstance().getDownColor();
        }

        // Example: with the formatter giving "10.50" and "1.23", a percent of 1.234 shows
        // "10.50(+1.23%)" in the up color. A percent of 0 or below gets no plus sign and the down
        // color, and %% prints a literal percent sign.
        price = String.format(price, PriceFormatter.format(stock.tickSize, stock.current),
                PriceFormatter.format(0.01, stock.percent));

        if (!TextUtils.isEmpty(price)) {
            uiPriceLastest.setText(price);
        }

        uiPriceLastest.setTextColor(priceColor);

        if (11 == stock.type) {
            uiPriceCeil.setText(String.valueOf(stock.limitUp));
            uiPriceFloor.setText(String.valueOf(stock.limitDown));

            uiPriceCeil.setVisibility(View.VISIBLE);
            uiPriceFloor.setVisibility(View.VISIBLE);
            uiPriceCeilLabel.setVisibility(View.VISIBLE);
            uiPriceFloorLabel.setVisibility(View.VISIBLE);

        } else {
            uiPriceCeil.setVisibility(View.GONE);
            uiPriceFloor.setVisibility(View.GONE);
            uiPriceCeilLabel.setVisibility(View.GONE);
            uiPriceFloorLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the quote texts to "--". The price limit rows are hidden only when the presenter has
     * a current account.
     */
    private void defaultLastestPriceUI() {
        uiPriceLastest.setText("--");
        uiPriceCeil.setText("--");
        uiPriceFloor.setText("--");

        if (presenter.getCurrentAccount() != null) {
            uiPriceCeil.setVisibility(View.GONE);
            uiPriceFloor.setVisibility(View.GONE);
            uiPriceCeilLabel.setVisibility(View.GONE);
            uiPriceFloorLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshOrderType(String type) {
        boolean isBuyOrSell = "BUY".equals(type)
                || "SELL".equals(type);

        normalColumnsView.setVisibility(isBuyOrSell ? View.VISIBLE : View.GONE);
        bonusColumnsView.setVisibility("BONUS".equals(type) ? View.VISIBLE : View.GONE);
        joinSplitColumnsView.setVisibility("JOIN_SPLIT_SHARES".equals(type) ? View.VISIBLE : View.GONE);

        switch (type) {
            case "BUY":
                uiBuyPrice.getTitleText().setText(getString(R.string.trade_order_buy_price_title));
                uiBuyAmount.getTitleText().setText(getString(R.string.trade_order_buy_amount_title));
                uiDateLabel.setText(R.string.trade_order_order_date);
                break;
            case "SELL":
                uiBuyPrice.getTitleText().setText(getString(R.string.trade_order_sell_price_title));
                uiBuyAmount.getTitleText().setText(getString(R.string.trade_order_sell_amount_title));
                uiDateLabel.setText(R.string.trade_order_order_date);
                break;
            case "BONUS":
                uiDateLabel.setText(R.string.trade_simulate_bonus_date);
                break;
            case "JOIN_SPLIT_SHARES":
                uiDateLabel.setText(R.string.trade_simulate_join_split_shares_date);
                break;
        }
    }

    @Override
    public void submitSuccess(String orderId) {
        dismissProgressDialog();
        ToastUtil.show(getString(!isUpdating ? R.string.trade_simulation_success_add_transaction : R.string.trade_simulation_success_update_transaction));

        if (getActivity() != null) {
            ((SimulationOrderActivity) getActivity()).onRefreshRequested();
        }

        if (shareCheckbox.isChecked()) {
            mPresenter.loadDefaultStock();
        }

        if (isUpdating) {
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    // getActivity is not checked inside this scheduled task, unlike the refresh
                    // call above.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            });
        }

        // The fees are stored only after a successful submit, so values from a failed attempt are
        // not offered as defaults.
        storeCommissionAndTaxValue(simulateMarket);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    /**
     * Despite its name, this starts the presenter's submitSimulateOrder.
     */
    public void queryLastestPrice() {
        presenter.submitSimulateOrder();
    }

    @Override
    public void clearAllInfo() {
        uiSearchStock.setText("");
        uiBuyPrice.getEditText().setText("");
        uiBuyAmount.getEditText().setText("");
        orderCommissionInput.getEditText().setText("");
        orderTaxInput.getEditText().setText("");
        bonusTaxInput.getEditText().setText("");
        orderCommissionInput.selectByValue(String.valueOf(2));
        orderTaxInput.selectByValue(String.valueOf(2));
        bonusTaxInput.selectByValue(String.valueOf(2));
        remarkTextView.setText("");
        shareCheckbox.setChecked(false);

        tenStocksBonusDividend.getEditText().setText("");
        tenStocksSharesPresented.getEditText().setText("");
        tenStocksSharesIncrease.getEditText().setText("");

        joinSplitSelectedValue.setText(R.string.trade_simulate_split_shares);
        joinSplitStockCountInput.getTitleText().setText(R.string.trade_simulate_after_split_title);
        joinSplitStockCountInput.getEditText().setText("");
    }

    /**
     * Passes an account change from the host straight to the presenter.
     */
    public void changeAccount(SimulateAccount account) {
        presenter.onAccountSelected(account);
    }

    /**
     * Passes a stock picked from the positions list to the presenter. Unlike search results, no
     * supported-type check is done here.
     */
    public void chooseStockFromPosition(Stock stock) {
        presenter.onStockSelected(stock);
    }

    /**
     * Maps the tab index to an order type string for the presenter, in the same order initView
     * uses. After the switch, empty fee fields are filled with the remembered defaults for the new
     * action, but only for new orders with a known market.
     */
    private IndicatorTabLayout.OnTabChangeListener tabChangeListener = new IndicatorTabLayout.OnTabChangeListener() {
        @Override
        public void onTabChange(String tabText, int position) {
            if (position == 0) {
                presenter.onStockCodeInput("BUY");
            } else if (position == 1) {
                presenter.onStockCodeInput("SELL");
            } else if (position == 2) {
                presenter.onStockCodeInput("BONUS");
            } else if (position == 3) {
                presenter.onStockCodeInput("JOIN_SPLIT_SHARES");
            }

            if (simulateMarket != null && !isUpdating) {
                setCommissionAndTaxDefaultValue(simulateMarket);
            }

        }
    };

    @OnClick(R.id.order_submit_text)
    void submit() {
        discardInputViewFocus();

        showProgressDialog();

        presenter.refreshLastPrice();
    }

    @OnClick(R.id.order_date)
    void selectDate() {
        if (getActivity() == null) return;

        DatePickerDialog.OnDateSetListener mDateSetListener
                = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                ThreadUtils.mainThreadWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        if (isSelectedFuture(year, month, day)) {
                            showDialogDateError();

                        } else {
                            // DatePicker months are zero-based. For example, month 2 and day 7
                            // become "03" and "07".
                            int monthNumber = month + 1;
                            String monthString = String.valueOf(monthNumber);
                            if (monthNumber < 10) {
                                monthString = "0" + monthString;
                            }

                            String dayOfMonthStr = String.valueOf(day);
                            if (day < 10) {
                                dayOfMonthStr = "0" + dayOfMonthStr;
                            }

                            presenter.onOrderTypeSelected(String.format("%d-%s-%s", year, monthString, dayOfMonthStr));
                        }
                    }
                });
            }
        };

        // A theme of 0 lets DatePickerDialog use the default dialog theme of the activity. Night
        // mode forces the Material dark dialog theme.
        int theme = ThemeManager.getInstance().isNightMode() ? android.R.style.Theme_Material_Dialog : 0;
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), theme, mDateSetListener, Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Shows a dialog that can only be closed with its button, telling the user that future dates
     * can't be chosen.
     */
    private void showDialogDateError() {
        if (getContext() == null) return;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.content(getString(R.string.simulation_trade_order_select_date_future))
                .positiveText(getString(R.string.i_know))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build().show();
    }

    /**
     * Compares year, then month, then day against now. Both the picker's month and Calendar.MONTH
     * are zero-based, so they line up. For example, if today is month 4 day 10, then month 4 day
     * 11 is in the future, while month 3 day 30 and today itself are not.
     */
    private boolean isSelectedFuture(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();

        if (year > calendar.get(Calendar.YEAR)) {
            return true;

        } else if (year == calendar.get(Calendar.YEAR)) {
            if (month > calendar.get(Calendar.MONTH)) {
                return true;

            } else if (month == calendar.get(Calendar.MONTH)) {
                return day > calendar.get(Calendar.DAY_OF_MONTH);
            }
        }

        return false;
    }

    @Override
    public void refreshBuyPrice(String text) {
        if (isUpdating) {
            return;
        }
        uiBuyPrice.getEditText().setText(text);
    }

    @Override
    public void refreshAfterJoinSplitHoldShareCount(double count) {
        String formatCount = count == 0 ? "" : new DecimalFormat("0.##").format(count);
        afterJoinSplitHoldCountView.setText(getString(R.string.trade_simulate_order_after_join_split) + formatCount);
    }

    @OnClick(R.id.order_stock_clear)
    public void clearAction() {
        presenter.onStockSelectedAndRefresh(null, false);
    }

    @OnClick(R.id.add_remark)
    public void addRemark() {
        Bundle args = new Bundle();
        args.putString("arg_origin_remark", remarkTextView.getText().toString());
        startActivityForResult(SingleFragmentActivity.createIntent(getContext(), SimulateRemarkWriteFragment.class, args), REQUEST_CODE_ADD_REMARK);
        discardInputViewFocus();
    }

    public void clearStock() {
        presenter.onStockSelectedAndRefresh(null, false);
    }

    @OnClick(R.id.order_stock)
    void jumpToSearchStock() {
        Intent intent = new Intent(getActivity(), SearchStockForTradeActivity.class);
        intent.putExtra("extra_view_color", presenter.getStockCode().equals("SELL")
                ? "view_color_yellow" : "view_color_blue");
        startActivityForResult(intent, REQUEST_CODE_SEARCH_STOCK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Bundle args = data.getExtras();
            switch (requestCode) {
                case REQUEST_CODE_SEARCH_STOCK:
                    if (args != null) {
                        Stock stock = (Stock) args.get("extra_stock");
                        if (!PriceFormatter.isSupportedType(stock.getType())) {
                            showTipNotSupport();
                            return;
                        }
                        presenter.onStockSelectedAndRefresh(stock, true);
                    }
                    break;
                case REQUEST_CODE_ADD_REMARK:
                    if (args != null) {
                        String remark = args.getString("arg_origin_remark", "");
                        remarkTextView.setText(remark);
                        mPresenter.buildOrderParams().setRemark(remark);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // After unbind, the @BindView fields no longer point at the destroyed views.
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Builds the dropdown content on the first click, when joinSplitSelectorView has been laid out
     * and its width is known, and then shows the popup under the clicked view.
     */
    private View.OnClickListener onJoinSplitSelectorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (joinSplitSelectorMenuView == null) {
                setupJoinSplitSelectorMenuView();
            }
            showJoinSplitSelectorMenu(v);
        }
    };

    /**
     * The tag holds the map entry set in setupJoinSplitSelectorMenuView: value 1 means split and 2
     * means join. The choice updates the label, the title and the hint, and is sent to the
     * presenter.
     */
    private View.OnClickListener onJoinSplitMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Map.Entry<String, Integer> item = (Map.Entry<String, Integer>) view.getTag();
            joinSplitSelectedValue.setText(item.getKey());

            joinSplitSelectorMenu.dismiss();

            boolean isSplit = item.getValue() == 1;
            joinSplitStockCountInput.getTitleText().setText(isSplit ? R.string.trade_simulate_after_split_title : R.string.trade_simulate_after_join_title);
            joinSplitStockCountInput.setEditTextHint(getString(isSplit ? R.string.trade_simulate_after_split_hint : R.string.trade_simulate_after_join_hint));

            mPresenter.onPercentSelected(item.getValue());
        }
    };

    /**
     * Adds one row per menu entry, each as wide as the selector and 35dp high, with a 40dp divider
     * between rows. No divider follows the last row. Rows are appended in LinkedHashMap order, so
     * split is listed first.
     */
    public void setupJoinSplitSelectorMenuView() {
        LinkedHashMap<String, Integer> menu = new LinkedHashMap<>();
        menu.put(getString(R.string.trade_simulate_split_shares), 1);
        menu.put(getString(R.string.trade_simulate_join_shares), 2);

        joinSplitSelectorMenuView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_order_select_menu, null);

        Iterator<Map.Entry<String, Integer>> iterator = menu.entrySet().iterator();

        // This is 0 if the selector has not been laid out, which is why the build waits until the
        // first click.
        int itemLayoutWidth = joinSplitSelectorView.getWidth();
        int rowHeight = (int) DensityUtil.dp2px(35);
        int padding = (int) DensityUtil.dp2px(12);

        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();

            AutoResizeTextView item = new AutoResizeTextView(getContext());
            item.setLayoutParams(new FrameLayout.LayoutParams(itemLayoutWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, getActivity().getTheme()));
            item.setTextSize(13);
            item.setMaxLines(1);
            item.setPadding(padding, 0, padding, 0);
            item.setOnClickListener(onJoinSplitMenuItemClickListener);
            item.setTag(entry);
            item.setText(entry.getKey());

            RelativeLayout frameLayout = new RelativeLayout(getContext());
            frameLayout.setGravity(Gravity.CENTER);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(itemLayoutWidth, rowHeight));
            frameLayout.addView(item);

            joinSplitSelectorMenuView.addView(frameLayout);

            if (iterator.hasNext()) {
                TextView line = new TextView(getContext());
                LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(40), 1);
                lineLayoutParams.gravity = Gravity.CENTER;
                line.setLayoutParams(lineLayoutParams);
                line.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_cell_stroke_color, getContext().getTheme()));

                joinSplitSelectorMenuView.addView(line);
            }
        }
    }

    private void showJoinSplitSelectorMenu(View anchor) {
        if (joinSplitSelectorMenuView == null) return;

        // A new PopupWindow is created on each show with the same content view. The view is
        // detached from the previous popup's container first, because Android won't add a view
        // that still has a parent.
        if (joinSplitSelectorMenuView.getParent() != null) {
            ((ViewGroup) joinSplitSelectorMenuView.getParent()).removeAllViews();
        }

        // Passing true makes the popup focusable, so touches outside it and the back key can
        // dismiss it.
        joinSplitSelectorMenu = new PopupWindow(joinSplitSelectorMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        joinSplitSelectorMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));//设置一个背景，事件产生后，可以触发dismiss事件
        joinSplitSelectorMenu.setOutsideTouchable(true);//setOutsideTouchable(boolean touchable)方法,用于设置除了PopupWindow内容，以外的地方是否可以响应事件，如果设置false，则PopupWindow dismiss的时候，其他地方的view也不会响应
        joinSplitSelectorMenu.showAsDropDown(anchor);
    }
    /**
     * Shows a dialog that can only be closed with its button, stating that the stock type isn't
     * supported. Both initData and onActivityResult use it.
     */
    private void showTipNotSupport(){
        MaterialDialog.Builder builder= new MaterialDialog.Builder(getContext());
        builder.content(getString(R.string.simulation_trade_not_support))
                .positiveText(getString(R.string.i_know))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build().show();
    }

    @Override
    public boolean onBackPressed() {
        if (mKeyboardUtil.isShowing()) {
            mKeyboardUtil.hide();
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Shows the custom keyboard for the focused field, using type 3 for the join/split count and
     * both tax fields and type 2 for the rest. The key listener reacts only to key code 100031. It
     * moves focus along price → amount → commission → tax and increase → presented → dividend →
     * bonus tax, and leaves the last field of each chain unchanged.
     */
    private void switchKeyboard(final EditText editText) {
        int keyboardType = 2;
        if (editText == joinSplitStockCountInput.getEditText()
                || editText == orderTaxInput.getEditText()
                || editText == bonusTaxInput.getEditText()) {
            keyboardType = 3;
        }
        mKeyboardUtil.show(keyboardType, editText, new CustomKeyboardUtil.KeyboardKeyListener() {
            @Override
            public void onKey(EditText et, int keyCode) {
                // 下一项：焦点移到下一个输入框
                if (keyCode != 100031) {
                    return;
                }

                if (et == uiBuyPrice.getEditText()) {
                    uiBuyAmount.getEditText().requestFocus();

                } else if (et == uiBuyAmount.getEditText()) {
                    orderCommissionInput.getEditText().requestFocus();

                } else if (et == orderCommissionInput.getEditText()) {
                    orderTaxInput.getEditText().requestFocus();

                } else if (et == tenStocksSharesIncrease.getEditText()) {
                    tenStocksSharesPresented.getEditText().requestFocus();

                } else if (et == tenStocksSharesPresented.getEditText()) {
                    tenStocksBonusDividend.getEditText().requestFocus();

                } else if (et == tenStocksBonusDividend.getEditText()) {
                    bonusTaxInput.getEditText().requestFocus();
                }
            }
        });
    }

    /**
     * Links one OrderInputLayout to the fragment. It validates and stores text changes, stores
     * menu choices, and opens the custom keyboard on focus. The layout is held weakly, so
     * callbacks do nothing once it is gone, except onSelectorClicked, which reads it without a
     * check.
     */
    private class OrderInputListener implements OrderInputLayout.OrderInputListener {
        private WeakReference<OrderInputLayout> layoutRef;

        private OrderInputListener(OrderInputLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onValueAdjusted() {

        }

        @Override
        public void onInputTextChanged(CharSequence s, int start, int before, int count) {
            if (layoutRef.get() != null) {
                updateOrderParam(layoutRef.get());
            }

            presenter.resetSimulateForm();
        }

        @Override
        public boolean isInputValid(CharSequence s) {
            if (layoutRef.get() != null) {
                return inputIsLegal(layoutRef.get());
            }

            return false;
        }

        @Override
        public void onMenuItemSelected(String menuItem) {
            if (layoutRef.get() != null) {
                SimulationOrderParamsObj paramsObj = presenter.buildOrderParams();
                OrderInputLayout orderInputLayout = layoutRef.get();
                int menuValue;
                int text;
                switch (orderInputLayout.getId()) {
                    case R.id.bonus_tax:
                        menuValue = Integer.valueOf(menuItem);
                        text = R.string.trade_order_tax_hint;
                        if (menuValue != 1) {
                            text = R.string.trade_order_tax_rate_hint;
                        }
                        orderInputLayout.setEditTextHint(getString(text));
                        paramsObj.setBonusTaxType(menuValue);
                        break;
                    case R.id.order_commission:
                        menuValue = Integer.valueOf(menuItem);
                        text = R.string.trade_order_commission_hint;
                        if (menuValue != 1) {
                            text = R.string.trade_order_commission_rate_hint;
                        }
                        orderInputLayout.setEditTextHint(getString(text));
                        paramsObj.setOrderCommissionType(menuValue);
                        break;
                    case R.id.order_tax:
                        menuValue = Integer.valueOf(menuItem);
                        text = R.string.trade_order_tax_hint;
                        if (menuValue != 1) {
                            text = R.string.trade_order_tax_rate_hint;
                        }
                        orderInputLayout.setEditTextHint(getString(text));
                        paramsObj.setOrderTaxType(menuValue);
                        break;
                }
            }
        }

        @Override
        public void onFocusChanged(boolean hasFocus) {
            if (hasFocus && layoutRef.get() != null) {
                switchKeyboard(layoutRef.get().getEditText());
            }
        }

        @Override
        public void onSelectorClicked(View v) {
            switchKeyboard(layoutRef.get().getEditText());
        }
    }

    /**
     * Creates the keyboard for the current activity and applies any listener that was set before
     * the keyboard existed.
     */
    private void ensureKeyboardUtil(){
        mKeyboardUtil = new CustomKeyboardUtil(getActivity(), 2);
        if (mKeyboardViewChangedListener != null) {
            mKeyboardUtil.setViewChangedListener(mKeyboardViewChangedListener);
        }
    }

    /**
     * Stores the listener and applies it right away if the keyboard already exists, so the order
     * of this call and onViewCreated doesn't matter.
     */
    public void setKeyboardViewChangedListener(CustomKeyboardUtil.KeyboardViewChangedListener listener){
        mKeyboardViewChangedListener = listener;
        if (mKeyboardUtil != null) {
            mKeyboardUtil.setViewChangedListener(mKeyboardViewChangedListener);
        }
    }

    /**
     * Returns null until onViewCreated has run.
     */
    public CustomKeyboardUtil getKeyboardUtil(){
        return mKeyboardUtil;
    }
}
