/*
 * Drives a stock order form. It fills the price, amount, balance and limit-price views from its
 * arguments and later updates, and it forwards user edits to the presenter, which answers through
 * the OrderFormView methods such as setAccountBalanceInfo and setOrderPriceText. Three calls set
 * the form up in any order: updateTradeDirection, updateTradableStockInfo and updateTradeAccount.
 * Each is ignored while the fragment isn't added and when nothing changed. The fields mStatus,
 * mTickSize and mCurrentTradeAccount are shared by the submit button, the price formatting and the
 * HK Connect account picker. A custom numeric keyboard serves both inputs, and the back key closes
 * it first.
 */
package com.sollenex.android.trade.fragment;

import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.NumberUtils2;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.CustomKeyboardUtil;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.TraderConfig;
import com.sollenex.android.trade.contract.OrderFormContract;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.presenter.OrderPresenter;
import com.sollenex.android.trade.view.OrderInputLayout;
import com.sollenex.android.trade.view.PositionRatioView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as the presenter's view. createPresenter passes the trade direction and the lite flag as
 * they stand when it runs.
 */
public class OrderCoreFragment extends MVPBaseFragment<OrderFormContract.OrderFormPresenter> implements OrderFormContract.OrderFormView {

    /**
     * Keys of the arguments Bundle. onCreate reads the zero-sell and lite entries; onViewCreated
     * reads direction, stock info, account, price and amount.
     */
    public static final String ARG_DIRECTION = "arg_direction";
    public static final String ARG_TRADE_STOCK_INFO = "arg_trade_stock_info";
    public static final String ARG_TRADEACCOUNT = "arg_tradeaccount";
    public static final String ARG_PRICE = "arg_price";
    public static final String ARG_AMOUNT = "arg_amount";
    public static final String ARG_STOCK_NAME = "arg_stock_name";
    public static final String ARG_SCODE = "arg_scode";
    public static final String ARG_TYPE = "arg_type";
    public static final String ARG_IS_ZERO_SELL = "arg_is_zero_sell";
    public static final String ARG_POSITION_RATIO = "arg_position_ratio";
    public static final String ARG_IS_LITE = "arg_is_lite";

    /**
     * Text that the price validator accepts in addition to numbers.
     */
    public static final String OTYPE_MKT_TITLE = "市价";

    /**
     * Null until the first updateTradeDirection. "BUY" selects the buy styling and labels, and any
     * other value is treated as sell.
     */
    private String mTradeDirection = null;
    private ViewHolder mViewHolder = new ViewHolder();

    protected TradeAccount mCurrentTradeAccount;

    protected TradableStockInfo mTradableStockInfo;

    /**
     * Latest quote price, set by onQuoteRefreshed. It is the value picked when the current-price
     * view is tapped.
     */
    private double mCurrentPrice;

    private StockColorScheme mStockColor;

    /**
     * Price tick taken from the stock info or the latest quote. A value of 0 means unknown, and
     * then prices are shown as plain String.valueOf text instead of being formatted by tick.
     */
    private double mTickSize;

    private CustomKeyboardUtil mKeyboardUtil = null;

    /**
     * Beyond 0 and 1, any other value dims the submit button. The submit click also skips loading
     * trade info when the value is 5.
     */
    private int mStatus = 0; // 0: 买入or卖出, 1: 开户
    /**
     * Read from the arguments. It limits the order types to OLS and restricts the ratio choices in
     * initView.
     */
    private boolean isZeroSell = false;

    /**
     * Read from the arguments. It switches the tracking codes, is passed to the presenter, and
     * suppresses the HK privilege dialog.
     */
    private boolean isLite = false;

    /**
     * Last popup built by showHKTradeableAccountsMenu, kept so that onStop and the item clicks can
     * dismiss it.
     */
    private PopupWindow mHkTradableAccountMenu = null;

    /**
     * Kept so that a listener set before the keyboard exists is applied when ensureKeyboardUtil
     * creates it.
     */
    private CustomKeyboardUtil.KeyboardViewChangedListener mKeyboardViewChangedListener = null;

    private View.OnClickListener mOnSubmitBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // In account-opening state the button opens a sign-up page. US and HK stocks go to a
            // fixed brokerage page; all other stocks go to the URL built by TraderConfig.
            if (mStatus == 1) {
                if (mTradableStockInfo != null && mTradableStockInfo.getStock() != null && (
                        PriceFormatter.isUsStock(mTradableStockInfo.getStock().getType()) ||
                                PriceFormatter.isHkStock(mTradableStockInfo.getStock().getType())
                )) {
                    UrlOpener.open("https://www.brokerage.example/?snb_from=xqorder", getActivity());
                } else {
                    UrlOpener.open(TraderConfig.buildOpenAccountUrl("snb_from=orderlite&group=trade"), getActivity());
                }
            } else {
                // Otherwise the presenter loads trade info, except when mStatus is 5, and the
                // click is tracked in both cases.
                if (mStatus != 5) {
                    mPresenter.loadTradableInfo();
                }

                TrackEvent trackEvent;
                // The lite event reads the account tid, so it relies on mCurrentTradeAccount being
                // set. That holds when mStatus is 0, because each place that sets it derives 0
                // from a non-null account.
                if (isLite) {
                    trackEvent = new TrackEvent(1505, 9);
                    trackEvent.addProperty("tid", mCurrentTradeAccount.getTid());
                } else {
                    // On the full page the action code is 16 for buy and 17 for any other
                    // direction.
                    int actionCode = "BUY".equals(mTradeDirection) ? 16 : 17;
                    trackEvent = new TrackEvent(1517, actionCode);
                }

                EventTracker.track(trackEvent);
            }


        }
    };

    private View.OnClickListener mOnPickPriceClickLister=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String price = "";
            // The current-price view shows price plus percentage, so its number comes from
            // mCurrentPrice. The limit views hold only a price, so their text is used as is, and a
            // "--" placeholder is dropped by the number check in setPriceOnView. A tap on any
            // other view passes an empty string, which is dropped the same way.
            if (v == mViewHolder.nowPriceTv) {
                price = String.valueOf(mCurrentPrice);
            } else if (v == mViewHolder.riseStopTv) {
                price = mViewHolder.riseStopTv.getText().toString();
            } else if (v == mViewHolder.fallStopTv) {
                price = mViewHolder.fallStopTv.getText().toString();
            }
            setPriceOnView(price);
        }
    };


    private PositionRatioView.PositionRatioListener mOnPositionTypeSelectListener = new PositionRatioView.PositionRatioListener() {
        @Override
        public void onPositionRatioSelected(int ratioType) {
            // Forwards the chosen ratio type to the presenter.
            mPresenter.onVolumeChanged(ratioType);
        }
    };

    OrderInputLayout.OrderInputListener mPriceInputListener = new OrderInputLayout.OrderInputListener() {
        @Override
        public boolean isInputValid(CharSequence s) {
            // The allowed decimal places follow the tick as printed by String.valueOf, minus its
            // first two characters. A tick of 0.01 prints "0.01" and allows 2 decimals. A tick of
            // 0.001 allows 3. A tick still at 0 prints "0.0" and allows 1.
            int maxLength = 2;
            if(String.valueOf(mTickSize).length() > 2){
                maxLength = String.valueOf(mTickSize).length() - 2;
            }
            // Accepts 1 to 6 integer digits with an optional point and up to maxLength decimals,
            // or the empty string via \s{0}, so the field can be cleared. matches needs the whole
            // text to fit: with 2 decimals "123456.78" passes and "1234567" fails.
            String pattern = String.format("(\\d{1,6}([\\.]\\d{0,%s})?)|(\\s{0})", maxLength);
            // The market title also passes, so the field can hold it instead of a number.
            return s.toString().matches(pattern) || TextUtils.equals(s, OTYPE_MKT_TITLE);
        }

        @Override
        public void onValueAdjusted() {
            if (mViewHolder.positionRatioView != null) {
                mViewHolder.positionRatioView.clearSelection();
                mPresenter.submitOrderForm();
            }
            mPresenter.submitOrderForm();
        }

        @Override
        public void onInputTextChanged(CharSequence s, int start, int before, int count) {
            // Ignored unless added, since it touches views and the presenter.
            if(!isAdded()){
                return;
            }
            // An empty price leaves no total. setAccountBalanceInfo may later rewrite this value.
            if (s.length() == 0) {
                mViewHolder.totalPriceTv.setText("--");
            }
            updateSubmitBtnEnableState();
            // Unparseable text goes through NumberUtils2.parseDouble. The enabled state is
            // refreshed again after the presenter has seen the new price.
            double price = NumberUtils2.parseDouble(s.toString());
            mPresenter.onPriceChanged(price);
            refreshSubmitButtonEnableState();
        }

        @Override
        public void onMenuItemSelected(String otype) {
            // Market orders take no typed price: the price input is disabled and the total is
            // labelled as a reference balance. Any other type enables the price input again.
            if (TextUtils.equals("MKT", otype)) {
                mViewHolder.totalPriceTip.setText(R.string.trade_order_reference_balance);
                mViewHolder.priceInputLayout.setEnabled(false);
            } else {
                mViewHolder.totalPriceTip.setText(R.string.trade_order_balance);
                mViewHolder.priceInputLayout.setEnabled(true);
            }

            // The presenter gets the order type code, not its label.
            mPresenter.onPriceEntered(otype);
        }

        @Override
        public void onFocusChanged(boolean hasFocus) {
            if (hasFocus) {
                // Focus on the price field opens the custom keyboard in price mode.
                switchKeyboard(mViewHolder.priceEditText);
            }
        }

        @Override
        public void onSelectorClicked(View selectorTextView) {
            // The selector view is cast to EditText; switchKeyboard picks the keyboard type by
            // comparing it with the amount field.
            switchKeyboard((EditText) (selectorTextView));
        }
    };

    OrderInputLayout.OrderInputListener mAmountInputListener = new OrderInputLayout.OrderInputListener() {
        @Override
        public boolean isInputValid(CharSequence s) {
            // Amounts are whole numbers of 1 to 8 digits, or empty. Eight digits stay below
            // Integer.MAX_VALUE, so the parse below fits an int.
            return s.toString().matches("(\\d{1,8})|(\\s{0})");
        }

        @Override
        public void onValueAdjusted() {
            // An adjusted amount no longer matches any ratio, so the selection is cleared and the
            // form is handed to the presenter.
            if (mViewHolder.positionRatioView != null) {
                mViewHolder.positionRatioView.clearSelection();
                mPresenter.submitOrderForm();
            }
        }

        @Override
        public void onInputTextChanged(CharSequence s, int start, int before, int count) {
            if(!isAdded()){
                return;
            }
            if (s.length() == 0) {
                mViewHolder.totalPriceTv.setText("--");
            }
            updateSubmitBtnEnableState();
            int amount = 0;

            try {
                if (!TextUtils.isEmpty(s)) {
                    // Empty text, and any text that is not a plain integer, leaves amount at 0.
                    amount = Integer.valueOf(s.toString());
                }
            } catch (NumberFormatException e) {
            }
            // The typed count is passed unchanged to the presenter's onPercentSelected.
            mPresenter.onPercentSelected(amount);
            refreshSubmitButtonEnableState();
        }

        @Override
        public void onMenuItemSelected(String otype) {
        }

        @Override
        public void onFocusChanged(boolean hasFocus) {
            if (hasFocus) {
                switchKeyboard(mViewHolder.amountEditText);
            }
        }

        @Override
        public void onSelectorClicked(View selectorTextView) {
            switchKeyboard((EditText) (selectorTextView));
        }
    };

    private View.OnClickListener mOnShowFAQClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The content is inflated fresh on every tap, with dp margins of 16 bottom, 12 top and
            // 20 on each side.
            View dialogFAQview = View.inflate(getActivity(), R.layout.order_dialog_faq, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = (int) DensityUtil.dp2px(16);
            params.topMargin = (int) DensityUtil.dp2px(12);
            params.leftMargin = (int) DensityUtil.dp2px(20);
            params.rightMargin = (int) DensityUtil.dp2px(20);
            dialogFAQview.setLayoutParams(params);

            // The title reuses the available-balance label: its last character is cut off and a
            // fixed suffix is appended. A 5-character label yields its first 4 characters plus the
            // suffix.
            String faqTitle = ((TextView) findViewById(R.id.order_enable_balance_tip)).getText().toString();
            String title = TextUtils.substring(faqTitle, 0, faqTitle.length() - 1) + "计算";

            // The buttons do nothing; the dialog closes by dismissal.
            CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int which) {
                }
            })
                    .setTitle(title)
                    .addContent(dialogFAQview)
                    .setSecondTitleLineVisible(false)
                    .setDismissable(true)
                    .show();
        }
    };

    /**
     * 获取实例
     *
     * @param isLite 是否为简版下单页面
     */
    public static OrderCoreFragment newInstance(boolean isLite) {
        // Only the lite flag is set. The direction then defaults to BUY in onViewCreated, and the
        // stock and account arrive through the update methods.
        OrderCoreFragment fragment = new OrderCoreFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_LITE, isLite);
        fragment.setArguments(args);
        return fragment;


    }

    /**
     * The caller supplies any of the ARG_ keys in args.
     */
    public static OrderCoreFragment newInstance(Bundle args) {
        OrderCoreFragment fragment = new OrderCoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are read before the view exists, so that initView and the order-type menu see
        // them.
        if (getArguments() != null) {
            isZeroSell = getArguments().getBoolean(ARG_IS_ZERO_SELL);
            isLite = getArguments().getBoolean(ARG_IS_LITE);
        }
        mStockColor = StockColorScheme.getInstance();
    }

    @Override
    public OrderFormContract.OrderFormPresenter createPresenter() {
        return new OrderPresenter(this, mTradeDirection,isLite);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, then fills the holder through its ButterKnife binding.
        View root = inflater.inflate(R.layout.fragment_order_core, container, false);
        ButterKnife.bind(mViewHolder, root);
        // Both input layouts contain an edit text with the same id, so each one is looked up
        // inside its own layout.
        mViewHolder.amountEditText = (EditText) mViewHolder.amountInputLayout.findViewById(R.id.order_input_editText);
        mViewHolder.priceEditText = (EditText) mViewHolder.priceInputLayout.findViewById(R.id.order_input_editText);
        mViewHolder.priceInputLayout.setOrderCodes(1505,6);
        mViewHolder.amountInputLayout.setOrderCodes(1505,7);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters. initView resets the views, the keyboard and listeners are wired next, and
        // the argument values are applied last so they overwrite the reset. The preset texts are
        // therefore set while the input listeners are already attached.
        initView();
        ensureKeyboardUtil();
        ensureListeners();
        updateSubmitBtnEnableState();


        if (getArguments() != null) {
            String direction = getArguments().getString(ARG_DIRECTION);
            // A missing direction defaults to BUY.
            updateTradeDirection(direction == null ? "BUY" : direction);

            TradableStockInfo tradableStockInfo = getArguments().getParcelable(ARG_TRADE_STOCK_INFO);
            if (tradableStockInfo != null) updateTradableStockInfo(tradableStockInfo);

            TradeAccount tradeAccount = getArguments().getParcelable(ARG_TRADEACCOUNT);
            if (tradeAccount != null) updateTradeAccount(tradeAccount);

            String amount = getArguments().getString(ARG_AMOUNT);
            if (!TextUtils.isEmpty(amount)) {
                mViewHolder.amountEditText.setText(amount);
            }

            String price = getArguments().getString(ARG_PRICE);
            if (!TextUtils.isEmpty(price)) {
                mViewHolder.priceEditText.setText(price);
            }

            // Without an account argument the button becomes the account-opening button.
            mStatus = tradeAccount == null ? 1 : 0;
            setSubmitBtnText();
            updateSubmitBtnEnableState();
            refreshSubmitButtonEnableState();
        }
    }

    private void initView() {
        // Returns every value view to its "--" placeholder and empties both inputs. It also hides
        // the bank-transfer link, the HK picker and the plus/minus buttons; the update methods
        // show them again when they apply.
        int textColor2 = ResourceUtils.getColorFromTheme(R.attr.attr_text_level2_color, getActivity());
        mViewHolder.nowPriceTv.setText("--");
        mViewHolder.nowPriceTv.setTextColor(textColor2);

        mViewHolder.riseStopTv.setText("--");
        mViewHolder.fallStopTv.setText("--");
        // Limit-up is coloured like a rise and limit-down like a fall, by asking the scheme for a
        // positive and a negative change.
        mViewHolder.riseStopTv.setTextColor(mStockColor.getChangeColor(1));
        mViewHolder.fallStopTv.setTextColor(mStockColor.getChangeColor(-1));

        mViewHolder.totalPriceTv.setText("--");
        mViewHolder.enableBalanceTv.setText("--");
        mViewHolder.enableBalanceTv.setTextColor(textColor2);

        mViewHolder.priceInputLayout.updateSelectorSelection();
        mViewHolder.priceInputLayout.setEnabled(true);
        mViewHolder.priceEditText.setText("");
        mViewHolder.amountEditText.setText("");

        mViewHolder.priceInputLayout.setEditTextHint("输入价格");
        mViewHolder.amountInputLayout.setEditTextHint("输入数量");
        mViewHolder.amountInputLayout.setSelectorText("仓位");

        mViewHolder.positionRatioView.clearSelection();
        mViewHolder.bankTransferTv.setVisibility(View.GONE);

        mViewHolder.hkTradableAccountContainer.setVisibility(View.GONE);

        mViewHolder.priceInputLayout.setPlusVisible(false);
        mViewHolder.priceInputLayout.setMinusVisible(false);
        mViewHolder.amountInputLayout.setPlusVisible(false);
        mViewHolder.amountInputLayout.setMinusVisible(false);

        // Zero-sell orders get the single OLS order type and only ratio type 1.
        if (isZeroSell) {
            showZeroSell();
            mViewHolder.positionRatioView.setVisibleTypes(1);
        }
    }

    public void resetView() {
        // Resets the views, then has the presenter reload the balance so the placeholder gets a
        // fresh value.
        initView();
        mPresenter.refreshAccountBalance();
    }

    private void showZeroSell() {
        // Replaces the price menu with one OLS entry and makes it the presenter's order type. It
        // needs mPresenter, since initView calls it for zero-sell.
        LinkedHashMap<String, String> orderTypesMap = new LinkedHashMap<>();
        orderTypesMap.put(getString(R.string.label_otype_ols), "OLS");
        mViewHolder.priceInputLayout.setMenu(orderTypesMap);
        mPresenter.onPriceEntered("OLS");
    }

    public void updateTradableStockInfo(TradableStockInfo tradableStockInfo) {
        if (!isAdded()) {
            return;
        }
        // A null value clears the stock and tells the presenter, but leaves the views as they are.
        if (tradableStockInfo == null) {
            mTradableStockInfo = null;
            mPresenter.onTradableInfoLoaded(null);
            return;
        }

        // The same stock code again is ignored, so repeated pushes neither reset the menu nor
        // clear the form.
        if (mTradableStockInfo != null && TextUtils.equals(tradableStockInfo.getStock().getCode(), mTradableStockInfo.getStock().getCode())) {
            return;
        }
        mTradableStockInfo = tradableStockInfo;
        // The tick is set before the limits are formatted. onQuoteRefreshed below replaces it only
        // if the quote carries a nonzero tick.
        mTickSize = mTradableStockInfo.getStock().getTickSize();

        //设置最高价和最低价隐藏
        ensureTopAndLowPriceView(tradableStockInfo.getTrade().getEtype());


        setRiseAndFallStopValue(tradableStockInfo.getStock().getLimitUp(), tradableStockInfo.getStock().getLimitDown());
        // Run here as well as in updateTradeAccount, because the HK picker depends on both the
        // stock and the account, whichever arrives last.
        ensureHKTradeableAccountsView();

        // Default steps are 0.01 for price and 100 for amount.
        setPriceAndAmountStep(0.01, 100);

        onQuoteRefreshed(tradableStockInfo.getStock());

        Logger2.info("debugOrder", " 最新: " + tradableStockInfo.getStock().getCurrent() + " | from: stock/query");

        mPresenter.onTradableInfoLoaded(tradableStockInfo);

        LinkedHashMap<String, String> orderTypesMap = createOrderTypeMenuMap();
        mViewHolder.priceInputLayout.setMenu(orderTypesMap);
        // The first menu entry becomes the presenter's order type, so the menu order decides the
        // default.
        mPresenter.onPriceEntered(new ArrayList<>(orderTypesMap.values()).get(0));


        // Clearing comes last, so no value derived from the previous stock stays in the form.
        mPresenter.clearOrderForm();

    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes an open HK account popup so it does not stay up once the fragment stops.
        if(mHkTradableAccountMenu!=null&&mHkTradableAccountMenu.isShowing()){
            mHkTradableAccountMenu.dismiss();
        }
    }

    public void updateTradeAccount(TradeAccount tradeAccount) {
        if (!isAdded()) {
            return;
        }
        // Accounts are compared by aid. A null argument is never treated as the same account, so
        // it goes through and switches the form to account-opening state.
        boolean isSameAccount = mCurrentTradeAccount != null && tradeAccount != null && tradeAccount.getAid().equals(mCurrentTradeAccount.getAid());
        if (isSameAccount) {
            return;
        }
        mCurrentTradeAccount = tradeAccount;
        mStatus = mCurrentTradeAccount == null ? 1 : 0;
        setSubmitBtnText();
        updateSubmitBtnEnableState();
        refreshSubmitButtonEnableState();
        ensureHKTradeableAccountsView();
        // The presenter is told last, after the button and the HK picker reflect the new account.
        mPresenter.onAccountSelected(tradeAccount);
    }

    public void updateTradeDirection(String direction) {
        if(!isAdded()){
            return;
        }
        // Null and unchanged directions are ignored.
        if (direction == null || direction.equals(mTradeDirection)) {
            return;
        }

        // The first direction only sets up the UI; later direction changes also reload quotes.
        boolean firstTime = mTradeDirection == null;
        mTradeDirection = direction;
        ensureUIForTradeDirection();
        // The new direction is passed to the presenter's onStockCodeChanged.
        mPresenter.onStockCodeChanged(direction);
        if (!firstTime) {
            refreshTradeTerms();
        }
    }

    public void refreshTradeTerms() {
        mPresenter.refreshQuoteData();

    }

    public void hideKeyborad() {
        // Does nothing before onViewCreated has created the keyboard util.
        if (mKeyboardUtil != null) {
            mKeyboardUtil.hideKeyboard();
        }
    }

    public CustomKeyboardUtil getKeyboardUtil() {
        // Null until onViewCreated.
        return mKeyboardUtil;
    }

    public int getSubmitButtonY() {
        // Returns the screen y of the button's top edge, taken from getLocationOnScreen.
        int[] location = new int[2];
        mViewHolder.submitButton.getLocationOnScreen(location);
        return location[1];
    }

    public void toFullOrderView() {
        // The quote carries only the symbol, and stays empty when there is no stock info. The
        // current texts and the ratio selection carry the form over to the full page.
        StockQuote quote = new StockQuote();
        if (mTradableStockInfo != null) {
            quote.setSymbol(mTradableStockInfo.getStock().getSymbol());
        }

        startActivity(OrderFullActivity.newIntent(getActivity(), quote, mTradableStockInfo,
                mTradeDirection, mViewHolder.priceEditText.getText().toString(), mViewHolder.amountEditText.getText().toString(), mViewHolder.positionRatioView.getSelectedType()));


    }

    private void updateSubmitBtnEnableState() {
        // Sets alpha only: full for states 0 and 1, and 0.3 otherwise. Whether taps work is set
        // separately by refreshSubmitButtonEnableState.
        boolean enabled = mStatus == 1 || mStatus == 0;
        mViewHolder.submitButton.setAlpha(enabled ? 1.0f : 0.3f);
    }

    private void refreshSubmitButtonEnableState() {
        // In account-opening state the button always works; otherwise the presenter decides from
        // the account.
        boolean isEnabled = mStatus == 1 || mPresenter.isAccountValid();
        mViewHolder.submitButton.setEnabled(isEnabled);
    }

    //数字键盘
    private void ensureKeyboardUtil() {
        // A listener stored before the view existed is applied to the new keyboard util.
        mKeyboardUtil = new CustomKeyboardUtil(getActivity(), 2);
        if (mKeyboardViewChangedListener != null) {
            mKeyboardUtil.setKeyboardViewChangedListener(mKeyboardViewChangedListener);
        }
    }

    private void switchKeyboard(EditText editText) {
        // The amount field gets keyboard type 1, and any other field gets type 2.
        int type = editText == mViewHolder.amountEditText ? 1 : 2;
        mKeyboardUtil.showKeyboard(type, editText, new CustomKeyboardUtil.KeyboardKeyListener() {
            @Override
            public void onKey(EditText et, int primaryCode) {
                // 价格输入框按下一项键时跳到数量输入框
                if (et == mViewHolder.priceEditText && primaryCode == 100031) {
                    mViewHolder.amountEditText.requestFocus();
                } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                    // The cancel key makes the submit button visible again.
                    mViewHolder.submitButton.setVisibility(View.VISIBLE);
                } else if (primaryCode == 100013) {
                    // "00" 键
                    Editable editable = mViewHolder.amountEditText.getText();
                    // The 00 key always appends to the amount field, whichever field is active, so
                    // 3 becomes 300. The form is then resubmitted and the ratio selection cleared.
                    int start = mViewHolder.amountEditText.length();
                    editable.insert(start, "00");
                    mPresenter.submitOrderForm();
                    mViewHolder.positionRatioView.clearSelection();
                } else if (primaryCode == 100020) {
                    // 仓位快捷键
                    mViewHolder.positionRatioView.setPositionRatio(1);
                } else if (primaryCode == 100021) {
                    mViewHolder.positionRatioView.setPositionRatio(2);
                } else if (primaryCode == 100022) {
                    mViewHolder.positionRatioView.setPositionRatio(3);
                } else if (primaryCode == 100023) {
                    mViewHolder.positionRatioView.setPositionRatio(4);
                } else {
                    // Any other key counts as an edit: the presenter re-reads the form and the
                    // ratio selection is dropped.
                    mPresenter.submitOrderForm();
                    mViewHolder.positionRatioView.clearSelection();
                }
            }
        });
        // Price focus is tracked only on the lite page. Amount focus is tracked on both pages,
        // with code 3 on lite and 15 otherwise.
        if (editText == mViewHolder.priceEditText && isLite) {
            EventTracker.track(1517, 14);
        } else if (editText == mViewHolder.amountEditText) {
            EventTracker.track(1517, isLite ? 3 : 15);
        }
    }

    private LinkedHashMap<String, String> createOrderTypeMenuMap() {
        // Maps each display label to its order type code, in the order the server lists them.
        // Known codes get their string-resource labels and unknown codes are shown as themselves.
        // A repeated label replaces the value but keeps its first position.
        LinkedHashMap<String, String> orderTypesMap = new LinkedHashMap<>();
        List<String> otypeList;
        if(mTradableStockInfo!=null && mTradableStockInfo.getTrade() != null && mTradableStockInfo.getTrade().getOtypeList() != null){
            otypeList = mTradableStockInfo.getTrade().getOtypeList();
            for (String otype : otypeList) {
                if (otype.equals("LMT")) {
                    orderTypesMap.put(getString(R.string.label_otype_lmt), "LMT");
                } else if (otype.equals("MKT")) {
                    orderTypesMap.put(getString(R.string.label_otype_mkt), "MKT");
                } else if (otype.equals("ELO")) {
                    orderTypesMap.put(getString(R.string.label_otype_elo), "ELO");
                } else if (otype.equals("ALO")) {
                    orderTypesMap.put(getString(R.string.label_otype_alo), "ALO");
                } else if (otype.equals("OLS")) {
                    orderTypesMap.put(getString(R.string.label_otype_ols), "OLS");
                } else {
                    orderTypesMap.put(otype, otype);
                }
            }
        }

        // When no types arrive, zero-sell gets OLS alone and other orders get limit then market.
        // The caller's default is then OLS or LMT.
        if (orderTypesMap.size() == 0) {
            if (isZeroSell) {
                orderTypesMap.put(getString(R.string.label_otype_ols), "OLS");
            } else {
                orderTypesMap.put(getString(R.string.label_otype_lmt), "LMT");
                orderTypesMap.put(getString(R.string.label_otype_mkt), "MKT");
            }
        }

        return orderTypesMap;
    }

    public void onQuoteRefreshed(StockQuote quote) {
        if (!isAdded()) {
            return;
        }
        // The current-price colour follows the sign of the day's percentage change.
        mViewHolder.nowPriceTv.setTextColor(mStockColor.getChangeColor(quote.getPercent()));
        mCurrentPrice = quote.getCurrent();
        // A quote without a tick keeps the tick already known.
        if (quote.getTickSize() != 0) {
            mTickSize = quote.getTickSize();
        }

        // The percentage is shown to two decimals, with a plus sign only for gains: 1.234 gives
        // "+1.23", -0.5 gives "-0.50", and 0 gives "0.00".
        String percentStr = quote.getPercent() > 0 ? "+" + new DecimalFormat("0.00").format(quote.getPercent()) : new DecimalFormat("0.00").format(quote.getPercent());
        String priceStr = mTickSize != 0 ? PriceFormatter.formatByTickSize(mTickSize, mCurrentPrice) : String.valueOf(mCurrentPrice);
        mViewHolder.nowPriceTv.setText(getString(R.string.trade_lite_now_price, priceStr, percentStr));

        // The presenter receives the quote after the view has been updated.
        mPresenter.onQuoteLoaded(quote);
    }

    private void ensureTopAndLowPriceView(String etype) {
        // Limit prices are hidden for HK and US markets and for HK Connect stocks, and shown for
        // all others. This needs mTradableStockInfo, which updateTradableStockInfo assigns first.
        if (PriceFormatter.isHkStock(etype) || PriceFormatter.isUsMarket(etype) || TradeAccountManager.isHkConnectStock(mTradableStockInfo.getStock().getIssueType())) {
            mViewHolder.riseStopTv.setVisibility(View.GONE);
            mViewHolder.fallStopTv.setVisibility(View.GONE);
            mViewHolder.riseStopLabelTv.setVisibility(View.GONE);
            mViewHolder.fallStopLabelTv.setVisibility(View.GONE);
        } else {
            mViewHolder.riseStopTv.setVisibility(View.VISIBLE);
            mViewHolder.fallStopTv.setVisibility(View.VISIBLE);
            mViewHolder.riseStopLabelTv.setVisibility(View.VISIBLE);
            mViewHolder.fallStopLabelTv.setVisibility(View.VISIBLE);
        }
    }

    public void setRiseAndFallStopValue(double riseValue, double fallValue) {
        // A limit of 0 shows "--". That text is what a tap on the view picks, and setPriceOnView
        // skips it.
        if (riseValue != 0) {
            String riseStopStr = mTickSize != 0 ? PriceFormatter.formatByTickSize(mTickSize, riseValue) : String.valueOf(riseValue);
            mViewHolder.riseStopTv.setText(riseStopStr);
        } else {
            mViewHolder.riseStopTv.setText("--");
        }

        if (fallValue != 0) {
            String fallStopStr = mTickSize != 0 ? PriceFormatter.formatByTickSize(mTickSize, fallValue) : String.valueOf(fallValue);
            mViewHolder.fallStopTv.setText(fallStopStr);
        } else {
            mViewHolder.fallStopTv.setText("--");
        }
    }

    @Override
    public void setEnableAmountHint(Double enableAmount) {
        // A null value leaves the old hint in place.
        if (enableAmount == null) {
            return;
        }
        String hint = "BUY".equals(mTradeDirection) ? "可买" : "可卖";

        // The count is truncated by intValue, so 1234.9 appears as 1234 after the buy or sell
        // prefix.
        mViewHolder.amountEditText.setHint(hint + enableAmount.intValue());
    }

    @Override
    public void setOrderAmountText(String text) {
        mViewHolder.amountEditText.setText(text);
    }

    @Override
    public void setOrderPriceText(String text) {
        // A nonzero price is formatted to the tick and the cursor is moved to the end. A value of
        // 0, or unparseable text such as an empty string, is written unchanged.
        double priceValue = NumberUtils2.parseDouble(text);
        if (priceValue != 0) {
            String price = mTickSize != 0 ? PriceFormatter.formatByTickSize(mTickSize, priceValue) : text;
            mViewHolder.priceEditText.setText(price);
            mViewHolder.priceEditText.setSelection(mViewHolder.priceEditText.getText().length());
        } else {
            mViewHolder.priceEditText.setText(text);
        }
    }

    @Override
    public String getOrderPriceText() {
        return mViewHolder.priceEditText.getText().toString();
    }

    public void setPriceOnView(String price) {
        // Picked prices are dropped while the price input is disabled.
        if (!mViewHolder.priceInputLayout.isInputEnabled()) {
            return;
        }
        // Non-numeric text such as "--" is ignored. Otherwise the formatted text is set and the
        // parsed value is also passed to the presenter.
        if (NumberUtils2.isNumber(price)) {
            double priceValue = NumberUtils2.parseDouble(price);
            mViewHolder.priceEditText.setText(mTickSize != 0 ? PriceFormatter.formatByTickSize(mTickSize, priceValue) : price);
            mViewHolder.priceEditText.setSelection(mViewHolder.priceEditText.getText().length());
            mPresenter.onPriceChanged(priceValue);
        }
    }

    public void toShare() {
        mPresenter.loadStockDetail();
    }

    @Override
    public void setAccountBalanceInfo(OrderCondition orderCondition, double totalPrice) {
        if(!isAdded()) {
            return;
        }

        // The total shows only when both price and amount are filled; otherwise it is "--".
        if (!TextUtils.isEmpty(mViewHolder.priceEditText.getText()) && !TextUtils.isEmpty(mViewHolder.amountEditText.getText())) {
            mViewHolder.totalPriceTv.setText(NumberFormatter.formatPrice2(totalPrice));
        } else {
            mViewHolder.totalPriceTv.setText("--");
        }
        if(orderCondition == null){
            return;
        }
        final Double enableBalance = orderCondition.getEnableBalance();
        if (enableBalance != null) {
            // A buy spends the total and a sell adds it. With 5000 available and a total of 4500,
            // a buy shows 500 and a sell shows 9500.
            double newEnableBalance = "BUY".equals(mTradeDirection) ? -totalPrice : totalPrice;
            mViewHolder.enableBalanceTv.setText(NumberFormatter.formatPrice2(enableBalance + newEnableBalance));
        } else {
            mViewHolder.enableBalanceTv.setText("--");
        }


        // On a buy that leaves under 1000, the bank-transfer link appears and the balance turns
        // red; 5000 - 4500 = 500 qualifies. A sell always hides the link.
        if ("BUY".equals(mTradeDirection) && orderCondition.getEnableBalance() != null && (orderCondition.getEnableBalance() - totalPrice < 1000)) {
            mViewHolder.bankTransferTv.setVisibility(View.VISIBLE);
            mViewHolder.enableBalanceTv.setTextColor(getResources().getColor(R.color.red));
        } else {
            mViewHolder.bankTransferTv.setVisibility(View.GONE);
            mViewHolder.enableBalanceTv.setTextColor(getResources().getColor(R.color.text_level2_color));
        }

    }

    @Override
    public void setPriceAndAmountStep(double stepPrice, double stepAmount) {
        // Holder fields are null until onCreateView binds them, so earlier calls change nothing.
        if (mViewHolder.priceInputLayout == null) return; // the presenter comes before the views; initView sets the steps
        mViewHolder.priceInputLayout.setStepSize(stepPrice);
        // The amount step uses zero decimals.
        mViewHolder.amountInputLayout.setStepSizeWithDecimals(stepAmount, 0);
    }

    public void setKeyboardViewChangedListener(CustomKeyboardUtil.KeyboardViewChangedListener listener) {
        mKeyboardViewChangedListener = listener;
        // If the keyboard already exists the listener applies at once; otherwise
        // ensureKeyboardUtil applies it later.
        if (mKeyboardUtil != null) {
            mKeyboardUtil.setKeyboardViewChangedListener(mKeyboardViewChangedListener);
        }
    }


    private void ensureListeners() {
        mViewHolder.submitButton.setOnClickListener(mOnSubmitBtnClickListener);
        // The three price views share one listener, which tells them apart by identity.
        mViewHolder.nowPriceTv.setOnClickListener(mOnPickPriceClickLister);
        mViewHolder.riseStopTv.setOnClickListener(mOnPickPriceClickLister);
        mViewHolder.fallStopTv.setOnClickListener(mOnPickPriceClickLister);
        mViewHolder.faqImageView.setOnClickListener(mOnShowFAQClickListener);
        //set position type selection callback
        mViewHolder.positionRatioView.setOnPositionRatioSelectListener(mOnPositionTypeSelectListener);
        mViewHolder.priceInputLayout.setInputLayoutListener(mPriceInputListener);
        mViewHolder.amountInputLayout.setInputLayoutListener(mAmountInputListener);

        mViewHolder.bankTransferTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transfer page is built from the current account's tid and aid. The link is
                // made visible only for buys, in setAccountBalanceInfo.
                String url = String.format("%s/broker/transfer?tid=%s&aid=%s", "https://www.stockforum.example", mCurrentTradeAccount.getTid(), mCurrentTradeAccount.getAid());
                UrlOpener.open(url, getActivity());
            }
        });
    }

    private void ensureHKTradeableAccountsView() {
        // The picker shows only for an HK Connect stock whose account has HK accounts. It runs
        // from both updateTradableStockInfo and updateTradeAccount.
        if (mTradableStockInfo != null && TradeAccountManager.isHkConnectStock(mTradableStockInfo.getStock().getIssueType()) && mCurrentTradeAccount != null && mCurrentTradeAccount.getHkTradeableAccounts() != null && mCurrentTradeAccount.getHkTradeableAccounts().size() != 0) {

            mViewHolder.hkTradableAccountContainer.setVisibility(View.VISIBLE);
            // Both the selected-text view and the arrow open the same menu, which reads the
            // account's list at click time.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHKTradeableAccountsMenu(mViewHolder.hkTradableAccountSelectedTv, mCurrentTradeAccount.getHkTradeableAccounts());
                }
            };
            mViewHolder.hkTradableAccountSelectedTv.setOnClickListener(listener);
            mViewHolder.hkTradableAccountContainer.findViewById(R.id.hk_tradable_accounts_arrow).setOnClickListener(listener);
            selectDefaultHKTradeableAccount();
            // The privilege dialog is not shown on the lite page.
            if (!isLite){
                checkHkTradablePrivilegeAndTip();
            }
        } else {
            mViewHolder.hkTradableAccountContainer.setVisibility(View.GONE);
            // Hiding the picker also clears any HK account held by the presenter.
            mPresenter.onHkAccountSelected(null);
        }

        // The plus and minus buttons depend only on the stock being HK Connect, with or without an
        // account.
        if (mTradableStockInfo != null && TradeAccountManager.isHkConnectStock(mTradableStockInfo.getStock().getIssueType())) {
            mViewHolder.priceInputLayout.setPlusVisible(true);
            mViewHolder.priceInputLayout.setMinusVisible(true);
            mViewHolder.amountInputLayout.setPlusVisible(true);
            mViewHolder.amountInputLayout.setMinusVisible(true);
        } else {
            mViewHolder.priceInputLayout.setPlusVisible(false);
            mViewHolder.priceInputLayout.setMinusVisible(false);
            mViewHolder.amountInputLayout.setPlusVisible(false);
            mViewHolder.amountInputLayout.setMinusVisible(false);
        }

    }

    private void checkHkTradablePrivilegeAndTip() {
        // Runs only when the account has HK accounts and the stock's trade etype is HKEX.
        if (mCurrentTradeAccount.getHkTradeableAccounts() == null || mCurrentTradeAccount.getHkTradeableAccounts().size() == 0 || mTradableStockInfo == null || !"HKEX".equals(mTradableStockInfo.getTrade().getEtype())) {
            return;
        }
        boolean hasHkTradeable = false;
        // The dialog appears only when none of the HK accounts has the trade privilege.
        for (TradeAccount.HKTradeableAccount hktradableAccount : mCurrentTradeAccount.getHkTradeableAccounts()) {
            if (hktradableAccount.hasHkTradePrivilege()) {
                hasHkTradeable = true; break;
            }
        }
        if (!hasHkTradeable) {
            CommonDialog commonDialog = CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int which) {
                    // Every button press notifies the host activity, cast to OrderFullActivity.
                    // Button 2 also opens the guide.
                    if(getActivity()!=null)
                        ((OrderFullActivity) getActivity()).onHkPrivilegeTipClicked();
                    if (which == 2) {
                        guideToOpenHKTrade();
                    }
                }
            })
                    .setTitle("温馨提示")
                    .setContent(getString(R.string.trade_tip_has_no_hk_privilege))
                    .setContentGravity(Gravity.LEFT)
                    .setLeftButton(getString(R.string.cancel))
                    .setRightButton("开通");
            // The dialog cannot be closed by back or by an outside touch, so a button has to be
            // pressed.
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.setCancelable(false);
            commonDialog.show();
        }
    }

    private void guideToOpenHKTrade() {
        // Each listed tid opens its own help page; an empty tid or any other tid does nothing.
        String tid = mCurrentTradeAccount.getTid();
        if (TextUtils.isEmpty(tid)) {
            return;
        }
        if ("PAMID".equals(tid)) {
            UrlOpener.open("https://m.partner-broker.example/static/sbp/ggtsurvey/index.html?aid=YOUR_AID&sid=YOUR_SID&ouid=YOUR_OUID", getContext());
        } else if ("GJZQ".equals(tid)) {
            UrlOpener.open("https://broker.stockforum.example/help/hk-stocks-through/gjzq", getContext());
        } else if ("GLZQ".equals(tid)) {
            UrlOpener.open("https://broker.stockforum.example/help/hk-stocks-through/glzq", getContext());
        }
    }

    @Override
    public void autoChangeHKAccount(String hkAid) {
        if(mCurrentTradeAccount==null || mCurrentTradeAccount.getHkTradeableAccounts() == null || mCurrentTradeAccount.getHkTradeableAccounts().size() == 0){
            return;
        }
        TradeAccount.HKTradeableAccount selectedHKTradeableAccount = null;
        // Looks up the HK account whose id equals hkAid, then labels it, tells the presenter and
        // reloads quotes.
        for (TradeAccount.HKTradeableAccount tradeableAccount : mCurrentTradeAccount.getHkTradeableAccounts()) {

            if (hkAid.equals(tradeableAccount.getId())) {
                selectedHKTradeableAccount = tradeableAccount; break;
            }
        }
        // SHEX selects sh_hk_tradeable, and any other exchange selects sz_hk_tradeable.
        String exchangeStr = getString(selectedHKTradeableAccount.getExchange().equals("SHEX") ? R.string.sh_hk_tradeable : R.string.sz_hk_tradeable);
        mViewHolder.hkTradableAccountSelectedTv.setText(String.format("%s-%s", exchangeStr, hkAid));
        mPresenter.onHkAccountSelected(selectedHKTradeableAccount);

        mPresenter.refreshQuoteData();

    }

    private void selectDefaultHKTradeableAccount() {
        if(mCurrentTradeAccount.getHkTradeableAccounts() == null || mCurrentTradeAccount.getHkTradeableAccounts().size() == 0){
            return;
        }
        TradeAccount.HKTradeableAccount selectedHKTradeableAccount = null;
        String stockIssueType = mTradableStockInfo.getStock().getIssueType();
        // Exchange saved by the last menu pick, or empty if none was saved.
        String selectedExchange = PrivilegePreferences.getString(getContext(), "hk_tradeable_account_type_selected", "");
        for (TradeAccount.HKTradeableAccount tradeableAccount : mCurrentTradeAccount.getHkTradeableAccounts()) {
            // An account without the HK trade privilege is never chosen.
            if(!tradeableAccount.hasHkTradePrivilege()){
                continue;
            }
            // The first privileged account is the fallback; the issue-type checks below run only
            // for later accounts.
            if (selectedHKTradeableAccount == null) {
                selectedHKTradeableAccount = tradeableAccount;
            } else {
                // && binds before ||, so issue type 2 takes an SH-exchange account and type 4 an
                // SZ one, then stops. With [SZ, SH] and type 2, SZ is the fallback and SH replaces
                // it. With [SH, SZ] the SH fallback stays.
                if ("2".equals(stockIssueType) && tradeableAccount.isSHExchange() || "4".equals(stockIssueType) && tradeableAccount.isSZExchange()) {
                    selectedHKTradeableAccount = tradeableAccount; break;
                } else if ("5".equals(stockIssueType) && (TextUtils.isEmpty(selectedExchange) || selectedExchange.equals(tradeableAccount.getExchange()))) {
                    // 有上次选择的交易所时选中对应账户
                    if (!TextUtils.isEmpty(selectedExchange)) {
                        selectedHKTradeableAccount = tradeableAccount;
                    }
                    // For type 5 the loop stops at the first later privileged account. With
                    // nothing saved it keeps the fallback; otherwise the first later account
                    // matching the saved exchange replaces it.
                    break;
                }
            }
        }
        // When there is no privileged account, the picker is hidden and the presenter's HK account
        // is cleared.
        if (selectedHKTradeableAccount == null) {
            mViewHolder.hkTradableAccountContainer.setVisibility(View.GONE);
            mPresenter.onHkAccountSelected(null);
        } else {
            mViewHolder.hkTradableAccountContainer.setVisibility(View.VISIBLE);
            String exchangeStr = getString(selectedHKTradeableAccount.getExchange().equals("SHEX") ? R.string.sh_hk_tradeable : R.string.sz_hk_tradeable);
            mViewHolder.hkTradableAccountSelectedTv.setText(String.format("%s-%s", exchangeStr, selectedHKTradeableAccount.getId()));

            mPresenter.onHkAccountSelected(selectedHKTradeableAccount);
        }
    }

    private void showHKTradeableAccountsMenu(View baseView, List<TradeAccount.HKTradeableAccount> hkTradableAccounts) {
        LinearLayout container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_order_select_menu, null);
        // A focusable popup, rebuilt on every open, with one row per privileged account.
        mHkTradableAccountMenu = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (Iterator<TradeAccount.HKTradeableAccount> iterator = hkTradableAccounts.iterator(); iterator.hasNext(); ) {

            TradeAccount.HKTradeableAccount tradeableAccount = iterator.next();
            if(!tradeableAccount.hasHkTradePrivilege()){
                continue;
            }
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(Typeface.MONOSPACE);
            textView.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, getContext().getTheme()));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            int paddingX = (int) DensityUtil.dp2px(getContext(), 12);
            int paddingY = (int) DensityUtil.dp2px(getContext(), 8);
            textView.setPadding(paddingX, paddingY, paddingX, paddingY);
            // The row's tag carries the account, so the click handler can pass it on.
            textView.setTag(tradeableAccount);
            String exchangeStr = getString(tradeableAccount.getExchange().equals("SHEX") ? R.string.sh_hk_tradeable : R.string.sz_hk_tradeable);
            textView.setText(String.format("%s-%s", exchangeStr, tradeableAccount.getId()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewHolder.hkTradableAccountSelectedTv.setText(((TextView) v).getText());
                    mPresenter.onHkAccountSelected((TradeAccount.HKTradeableAccount) v.getTag());
                    mPresenter.refreshQuoteData();
                    mHkTradableAccountMenu.dismiss();
                    // The saved exchange is what selectDefaultHKTradeableAccount prefers later for
                    // issue type 5.
                    PrivilegePreferences.putString(getContext(), "hk_tradeable_account_type_selected", ((TradeAccount.HKTradeableAccount) v.getTag()).getExchange());
                }
            });
            container.addView(textView);
            // A divider follows a row whenever the list has more entries after it.
            if (iterator.hasNext()) {
                View line = new View(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.leftMargin = layoutParams.rightMargin = (int) DensityUtil.dp2px(getContext(), 11);
                layoutParams.gravity = Gravity.CENTER;
                line.setLayoutParams(layoutParams);
                line.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_cell_stroke_color, getContext().getTheme()));
                container.addView(line);
            }
        }
        // The background together with outside-touchable lets a tap outside the popup close it.
        mHkTradableAccountMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        mHkTradableAccountMenu.setOutsideTouchable(true);
        // The popup drops below the selected-text view, shifted 5dp left and 2dp down.
        mHkTradableAccountMenu.showAsDropDown(baseView, (int) DensityUtil.dp2px(-5), (int) DensityUtil.dp2px(2));
    }

    private void ensureUIForTradeDirection() {
        // Ids taken from attrs are resolved through the theme with getDrawableFromTheme, while the
        // plus and submit drawables are loaded directly.
        boolean isBuy = "BUY".equals(mTradeDirection);
        int textColor = isBuy ? R.color.button_blue_text_color : R.color.org;
        int buyDrawableRes = isBuy ? R.attr.attr_bg_order_edittext_buy_selector : R.attr.attr_bg_order_edittext_sell_selector;
        int plusDrawableRes = isBuy ? R.drawable.order_plus_buy : R.drawable.order_plus_sell;
        int minusDrawableRes = isBuy ? R.attr.attr_order_minus_buy_selector : R.attr.attr_order_minus_sell_selector;
        int submitDrawableRes = isBuy ? R.drawable.bg_gradient_blu_selector : R.drawable.bg_gradient_org_selector;
        mViewHolder.positionRatioView.setEnabled(true);
        mViewHolder.priceInputLayout.setLeftContainerBackground(ResourceUtils.getDrawableFromTheme(buyDrawableRes, getActivity()));
        mViewHolder.amountInputLayout.setLeftContainerBackground(ResourceUtils.getDrawableFromTheme(buyDrawableRes, getActivity()));
        mViewHolder.positionRatioView.setTextColor(getResources().getColor(textColor));
        mViewHolder.priceInputLayout.setPlusButtonImage(ResourceUtils.getDrawable(plusDrawableRes));
        mViewHolder.amountInputLayout.setPlusButtonImage(ResourceUtils.getDrawable(plusDrawableRes));
        mViewHolder.priceInputLayout.setMinusButtonImage(ResourceUtils.getDrawableFromTheme(minusDrawableRes, getActivity()));
        mViewHolder.amountInputLayout.setMinusButtonImage(ResourceUtils.getDrawableFromTheme(minusDrawableRes, getActivity()));

        ViewUtil.setBackground(mViewHolder.submitButton, ResourceUtils.getDrawable(submitDrawableRes));

        // The submit text also depends on the direction, so it is refreshed here.
        setSubmitBtnText();
    }

    private void setSubmitBtnText() {
        // Only state 0 shows buy or sell; every other state shows the account-opening label.
        if (mStatus == 0) {
            boolean isBuy = "BUY".equals(mTradeDirection);
            mViewHolder.submitButton.setText(getResources().getString(isBuy ? R.string.trans_type_buy_in : R.string.trans_type_sale_out));
        } else {
            mViewHolder.submitButton.setText("开户");
        }
    }

    public static class ViewHolder {
        @BindView(R.id.order_submit)
        TextView submitButton;

        @BindView(R.id.order_position_type_view)
        PositionRatioView positionRatioView;

        @BindView(R.id.order_price_input_container)
        OrderInputLayout priceInputLayout;

        @BindView(R.id.order_amount_input_container)
        OrderInputLayout amountInputLayout;

        @BindView(R.id.order_total_price_title)
        TextView totalPriceTip;

        @BindView(R.id.order_total_price)
        TextView totalPriceTv;

        @BindView(R.id.order_enable_balance_tip)
        TextView enableBalanceTip;

        @BindView(R.id.order_enable_balance)
        TextView enableBalanceTv;

        @BindView(R.id.order_bank_transfer)
        TextView bankTransferTv;

        @BindView(R.id.order_new_price)
        TextView nowPriceTv;

        @BindView(R.id.order_rise_stop)
        TextView riseStopTv;

        @BindView(R.id.order_rise_stop_label)
        TextView riseStopLabelTv;

        @BindView(R.id.order_fall_stop)
        TextView fallStopTv;

        @BindView(R.id.order_fall_stop_label)
        TextView fallStopLabelTv;

        @BindView(R.id.order_faq)
        ImageView faqImageView;

        @BindView(R.id.hk_tradable_accounts_container)
        View hkTradableAccountContainer;

        @BindView(R.id.hk_tradable_accounts_selected)
        TextView hkTradableAccountSelectedTv;

        EditText priceEditText;

        EditText amountEditText;
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the custom keyboard and consumes the press. This needs mKeyboardUtil,
        // which is created in onViewCreated.
        if (mKeyboardUtil.isShowing()) {
            mKeyboardUtil.hideKeyboard();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

}
