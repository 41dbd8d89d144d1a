/*
 * Drives a screen for buying or redeeming fund shares: the user picks a fund through a search
 * screen, types a share quantity on a custom number keyboard, and submits. View events go to the
 * OrderContract presenter built in buildPresenter, and the presenter calls back through the
 * OrderView methods further down to fill in price, balance, quantity hints and submission results.
 * The tradeType and submitState fields carry state between these callbacks. tradeType decides the
 * colours, texts and hints. submitState decides whether a tap on the submit button does anything.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.search.SearchStockForTradeActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.CustomKeyboardUtil;
import com.sollenex.android.common.widget.IndicatorTabLayout;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.trade.contract.OrderContract;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.presenter.OrderPresenterImpl;
import com.sollenex.android.trade.view.OrderInputLayout;
import com.sollenex.android.trade.view.PositionRatioView;

public class FundPurchaseActivity extends MVPBaseActivity implements View.OnClickListener, IndicatorTabLayout.OnTabChangeListener, OrderContract.OrderView {
    private IndicatorTabLayout tradeTabLayout;    //主页面交易类型切换tab
    private TextView searchInputText;             //主页面标的选择（搜索）框
    private ImageView searchDeleteIcon;           //主页面清除搜索（输入框）内容X号图标
    private TextView currentPriceText;            //主页面当前价格text
    private EditText amountEditText;                  //主页面输入框
    private OrderInputLayout orderInputLayout;    //输入框封装视图
    private PositionRatioView positionRatioView;  //主页面仓位快捷选择View
    private View submitButton;                      //主页面提交按钮covering
    private TextView submitText;                  //主页面提交按钮文字
    private TextView totalPriceText;              //主页面总价格（提交按钮左上）
    private TextView enableBalanceText;           //主页面可用余额（提交按钮左上）
    private TextView bankTransferText;            //主页面银行端转入（可用余额旁）
    private ImageView faqIcon;                    //主页面帮助icon
    private TextView purchaseRulesText;           //主页面（提交）交易规则说明
    private TextView brokerNameText;
    private View brokerArrowView;
    private View actionBarBackView;

    /**
     * Account read in onCreate from the current account id. It can be null, and each use either
     * checks for that or runs only after the null check.
     */
    private TradeAccount tradeAccount;

    //key board类
    private CustomKeyboardUtil keyboardHelper;

    /**
     * Either "PURCHASE" or "REDEEM"; set in onCreate and switchTradeType, and read by
     * setSubmitEnabled and showQuantity to pick texts and colours.
     */
    private String tradeType;      //交易类型
    /**
     * Values seen in this class are 0 (reset by the style methods), 2, 3 and 4 (from
     * showQuantityHint) and 5 (from clearInputs while a request runs). The submit button acts only
     * on 0, 2, 3 and 4, so 1 and 5 ignore taps.
     */
    private int             submitState;

    /**
     * Hands the base class the presenter from buildPresenter; the view callbacks cast mPresenter
     * back to OrderContract.OrderPresenter.
     */
    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_purchase);
        getSupportActionBar().hide();
        // The account must be loaded before the header and the maintenance dialog, because both
        // read its broker.
        tradeAccount = TradeAccountManager.getTradeAccount(TradeAccountManager.getCurrentAccountId());
        checkSwitchExchangeMaintenance(tradeAccount);
        bindAccountHeader(tradeAccount);

        //findView
        findViews();
        //init key Board
        initKeyboardHelper();
        //设置Listener
        bindListeners();
        //set Default style
        tradeType = "PURCHASE";
        // Must run after findViews, since the style and reset methods write to those views.
        applyTradeType(tradeType);

        tradeTabLayout.selectTab(0); // 申购/赎回默认为申购

    }

    /**
     * Shows a one-button notice with the broker's message when the broker is flagged as being in
     * exchange-switch maintenance. A null account or broker shows nothing.
     */
    private void checkSwitchExchangeMaintenance(TradeAccount tradeAccount) {
        if (tradeAccount == null) {
            return;
        }

        if (tradeAccount.getTradeBroker() != null && tradeAccount.getTradeBroker().isSwitchExchangeMantaince()) {
            CommonDialog.create(this, null)
                    .setTitle("提示")
                    .setContent(tradeAccount.getTradeBroker().getSwitchExchangeMsg())
                    .setContentGravity(Gravity.CENTER)
                    .setLeftButton("确定")
                    .show();
        }
    }

    /**
     * 设置bindListeners
     */
    private void bindListeners() {
        tradeTabLayout.setOnTabChangeListener(this);
        searchInputText.setOnClickListener(this);
        searchDeleteIcon.setOnClickListener(this);
        faqIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFaqDialog();
            }
        });

        bankTransferText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((OrderContract.OrderPresenter) mPresenter).resetOrder();
            }
        });

        positionRatioView.setOnPositionRatioSelectListener(new PositionRatioView.PositionRatioListener() {
            @Override
            public void onPositionRatioSelected(int positionRatio) {
                ((OrderContract.OrderPresenter) mPresenter).setQuantityPercent(positionRatio);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only states 0, 2, 3 and 4 act. The presenter's checkSubmittable(true) validates
                // the order, and only a passing check goes on to refreshQuote.
                switch (submitState) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                        boolean submittable = ((OrderContract.OrderPresenter) mPresenter).checkSubmittable(true);
                        if (submittable && submitState != 5) {
                            ((OrderContract.OrderPresenter) mPresenter).refreshQuote();
                        }
                }
            }
        });

        purchaseRulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPurchaseRulesDialog();
            }
        });

        orderInputLayout.setInputLayoutListener(new OrderInputLayout.OrderInputListener() {
            @Override
            public void onMenuItemSelected(String itemText) {
            }

            @Override
            public void onFocusChanged(boolean hasFocus) {
                if (hasFocus && keyboardHelper != null) {
                    showNumberKeyboard();
                }
            }

            @Override
            public void onSelectorClicked(View anchor) {
                if (keyboardHelper != null) {
                    showNumberKeyboard();
                }
            }

            // Accepts one to eight digits or the empty string, so clearing the field is allowed.
            // For example, "12345678" passes, while "123456789" and "1.5" fail.
            @Override
            public boolean isInputValid(CharSequence input) {
                return input.toString().matches("(\\d{1,8})|(\\s{0})");
            }

            @Override
            public void onInputTextChanged(CharSequence text, int start, int before, int count) {

                // Every text change calls the presenter's submitOrder and then runs
                // checkSubmittable(false). The submit label stays fully opaque only while that
                // check passes; otherwise it is dimmed to 0.3.
                if (mPresenter == null) return;
                ((OrderContract.OrderPresenter) mPresenter).submitOrder();
                // When the change inserted nothing, for example after a deletion, the total price
                // falls back to "--".
                if (count == 0) {
                    totalPriceText.setText("--");
                }

                if (((OrderContract.OrderPresenter) mPresenter).checkSubmittable(false)) {
                    submitText.setAlpha(1.0f);
                } else {
                    submitText.setAlpha(0.3f);
                }
            }

            @Override
            public void onValueAdjusted() {
                if (positionRatioView != null) {
                    positionRatioView.clearSelection();
                }
            }
        });
    }

    /**
     * 初始键盘
     */
    private void initKeyboardHelper() {
        // Needs amountEditText, so this must run after findViews. Tapping the field opens the
        // number keyboard rather than relying on the field's default input.
        keyboardHelper = new CustomKeyboardUtil(this, 1, amountEditText);
        amountEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberKeyboard();
            }
        });
    }

    /**
     * 显示数字键盘
     */
    private void showNumberKeyboard() {
        // Each call passes a fresh key listener bound to amountEditText. The keys handled here
        // either append "00" to the end of the text or set position ratios 1 to 4 on
        // positionRatioView. Any other key code is ignored here.
        keyboardHelper.showKeyboard(1, amountEditText, new CustomKeyboardUtil.KeyboardKeyListener() {

            @Override
            public void onKeyClick(EditText cannotEdit, int keyCode) {
                switch (keyCode) {
                    case 100013:
                        amountEditText.getText().insert(amountEditText.length(), "00");
                        break;
                    case 100020:
                        positionRatioView.setPositionRatio(1);
                        break;
                    case 100021:
                        positionRatioView.setPositionRatio(2);
                        break;
                    case 100022:
                        positionRatioView.setPositionRatio(3);
                        break;
                    case 100023:
                        positionRatioView.setPositionRatio(4);
                        break;
                }
            }
        });
    }

    /**
     * find需要的视图
     */
    private void findViews() {
        tradeTabLayout = (IndicatorTabLayout) findViewById(R.id.trade_order_purchase_tab);
        searchInputText = (TextView) findViewById(R.id.order_search_input);
        searchDeleteIcon = (ImageView) findViewById(R.id.order_search_delete);
        currentPriceText = (TextView) findViewById(R.id.order_purchase_current_price);

        orderInputLayout = (OrderInputLayout) findViewById(R.id.fund_purchase_amount_input_layout);
        // The edit text is looked up inside orderInputLayout, so the layout must be found first.
        amountEditText = (EditText) orderInputLayout.findViewById(R.id.order_input_editText);
        orderInputLayout.setSelectorText("数量");
        orderInputLayout.setStepSize(1d);

        positionRatioView = (PositionRatioView) findViewById(R.id.fund_purchase_position_ratio);

        submitButton = findViewById(R.id.order_submit);
        submitText = (TextView) findViewById(R.id.order_submit_text);
        totalPriceText = (TextView) findViewById(R.id.order_total_price);
        enableBalanceText = (TextView) findViewById(R.id.order_enable_balance);
        bankTransferText = (TextView) findViewById(R.id.order_bank_transfer);

        faqIcon = (ImageView) findViewById(R.id.order_faq);

        // The submit label starts dimmed until checkSubmittable(false) passes on a text change.
        submitText.setAlpha(0.3f);

        purchaseRulesText = (TextView) findViewById(R.id.order_purchase_rules);
    }

    /**
     * @param tradeType 栏目切换
     */
    private void applyTradeType(String tradeType) {
        // Any value other than "PURCHASE" gets the redeem style. Both paths then clear the inputs.
        if ("PURCHASE".equals(tradeType)) {
            applyPurchaseStyle();
        } else {
            applySellStyle();
        }
        resetInputFields();
    }

    /**
     * 卖样式
     */
    private void applySellStyle() {
        // Sets the redeem look: orange ratio text and button, plus the sell drawables on the
        // input's background, minus and plus controls.
        positionRatioView.setTextColor(getResources().getColor(R.color.org));
        positionRatioView.setEnabled(true);
        orderInputLayout.setLeftContainerBackground(ResourceUtils.getThemeAttrDrawable(R.attr.attr_bg_order_edittext_sell_selector, getTheme()));
        orderInputLayout.setMinusButtonImage(ResourceUtils.getContextAttrDrawable(R.attr.attr_order_minus_sell_selector, this));
        orderInputLayout.setPlusButtonImage(ResourceUtils.getDrawable(R.drawable.order_plus_sell));
        // State 1 keeps both its label and its state across a tab switch. Any other state is reset
        // to 0 with the redeem label.
        if (submitState != 1) {
            submitText.setText(getResources().getString(R.string.trans_type_redeem));
            submitState = 0;
        }
        submitText.setVisibility(View.VISIBLE);
        submitButton.setBackgroundColor(getResources().getColor(R.color.org));

        submitButton.setVisibility(View.VISIBLE);

    }

    /**
     * 买样式
     */
    private void applyPurchaseStyle() {
        // Sets the purchase look: blue ratio text, the buy drawables, and a gradient background on
        // the submit button. The label and state follow the same rule as the redeem style.
        positionRatioView.setTextColor(getResources().getColor(R.color.button_blue_text_color));
        positionRatioView.setEnabled(true);
        orderInputLayout.setLeftContainerBackground(ResourceUtils.getThemeAttrDrawable(R.attr.attr_bg_order_edittext_buy_selector, getTheme()));
        orderInputLayout.setMinusButtonImage(ResourceUtils.getContextAttrDrawable(R.attr.attr_order_minus_buy_selector, this));
        orderInputLayout.setPlusButtonImage(ResourceUtils.getDrawable(R.drawable.order_plus_buy));
        if (submitState != 1) {
            submitText.setText(getResources().getString(R.string.trans_type_purchase));
            submitState = 0;
        }
        submitText.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        ViewUtil.setBackground(submitButton, ResourceUtils.getDrawable(R.drawable.bg_gradient_blu_selector));
    }

    /**
     * 重置交易相关输入框
     */
    public void resetInputFields() {
        // Blanks the quantity, total and balance, hides the bank transfer link and clears the
        // ratio choice. switchTradeType saves the typed quantity before this runs so it can put it
        // back.
        amountEditText.setText("");
        amountEditText.setHint("输入数量");
        totalPriceText.setText("--");
        enableBalanceText.setText("--");
        enableBalanceText.setTextColor(getResources().getColor(R.color.blk_level2));
        bankTransferText.setVisibility(View.GONE);
        positionRatioView.clearSelection();
    }

    /**
     * 构建Presenter
     */
    public OrderContract.OrderPresenter buildPresenter() {
        // The presenter always starts in "PURCHASE" with stock type "MF" and order type
        // "PURCHASE_REDEMPTION". The same type strings go into the search request in
        // openStockSearch. It reads the tradeAccount field at the moment it is called.
        String stockType = "MF";
        String orderType = "PURCHASE_REDEMPTION";
        return new OrderPresenterImpl(this,
                this,
                tradeAccount,
                "PURCHASE",
                stockType,
                orderType);
    }

    /**
     * Wires the back button and shows the broker name with the real account id. The broker arrow
     * is always hidden, and with no account or broker the name text is left unchanged.
     */
    private void bindAccountHeader(TradeAccount tradeAccount) {
        actionBarBackView = findViewById(R.id.action_bar_back);
        brokerNameText = (TextView) findViewById(R.id.action_bar_broker_name);
        brokerArrowView = findViewById(R.id.action_bar_broker_arrow);
        brokerArrowView.setVisibility(View.GONE);

        actionBarBackView.setOnClickListener(this);

        if (tradeAccount != null && tradeAccount.getTradeBroker() != null) {
            brokerNameText.setText(String.format(getString(R.string.broker_name_and_account_nickname),
                    tradeAccount.getTradeBroker().getTraderName(),
                    tradeAccount.getRealAccountId()));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search box and the back button are sent here; the other views use their own
        // anonymous listeners.
        switch (v.getId()) {
            case R.id.order_search_input:
                openStockSearch();
                break;
            case R.id.action_bar_back:
                finish();
                break;
        }
    }

    /**
     * 打开搜索
     */
    private void openStockSearch() {
        // Request code 100 is what onActivityResult matches to read the chosen fund.
        Intent intent = new Intent(this, SearchStockForTradeActivity.class);
        Bundle bundle = new Bundle();
        // Market and type extras are added only when an account exists. The view colour is always
        // set: blue for the first tab, yellow otherwise.
        if (tradeAccount != null) {
            bundle.putString("market_type", tradeAccount.getTradeBroker().getEtype());
            bundle.putString("extra_stock_type", "MF");
            bundle.putString("extra_otype", "PURCHASE_REDEMPTION");
        }
        if (tradeTabLayout.getCurrentItem() == 0) {
            bundle.putString("extra_view_color", "view_color_blue");
        } else {
            bundle.putString("extra_view_color", "view_color_yellow");
        }
        intent.putExtras(bundle);
        startActivityWithAnim(intent, 100, R.anim.function_no_anim, R.anim.function_no_anim);
    }

    @Override
    protected void applyTheme() {
        // Night mode sets the night style in place of the base class's theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of RESULT_OK for request 100 shows the fund as "name symbol" and hands it to
        // the presenter's loadStock.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    Stock stock = data.getParcelableExtra("extra_stock");
                    searchInputText.setText(stock.getName() + " " + stock.getSymbol());
                    ((OrderContract.OrderPresenter) mPresenter).loadStock(stock);
                    break;
            }
        }
    }

    @Override
    public void onTabChange(String tabText, int position) {
        // Tab changes are ignored until a presenter exists. The tab's text is compared with the
        // purchase and redeem string resources, and any other text does nothing.
        if (mPresenter == null) return;
        if (TextUtils.equals(tabText, getString(R.string.trans_type_purchase))) {
            switchTradeType("PURCHASE");
        } else if (TextUtils.equals(tabText, getString(R.string.trans_type_redeem))) {
            switchTradeType("REDEEM");
        }
    }

    /**
     * @param tradeType 交易类型
     */
    private void switchTradeType(String tradeType) {
        // The typed quantity, which getPriceText returns, is saved first because applyTradeType
        // clears the field. showStockName then writes it back, and finally the presenter is told
        // the new trade type.
        this.tradeType = tradeType;
        String stockName = getPriceText();
        applyTradeType(tradeType);
        showStockName(stockName);
        ((OrderContract.OrderPresenter) mPresenter).setPriceInput(tradeType);
    }

    @Override
    public void showAvailableAmount(double amount) {
        // The available amount becomes the input's step size, replacing the 1 set in findViews.
        orderInputLayout.setStepSize(amount);
    }

    @Override
    public void setPriceAndAmountStep(double amountStep, double price) {
        String tempPrice;
        // A non-zero price is formatted with the amount step by PriceFormatter. A zero price shows
        // the step itself, so a step of 0.01 is shown as "0.01".
        if (price != 0) {
            tempPrice = PriceFormatter.format(price, amountStep);
        } else {
            tempPrice = String.valueOf(amountStep);
        }
        currentPriceText.setText(tempPrice);
    }

    @Override
    public String getPriceText() {
        return amountEditText.getText().toString();
    }

    @Override
    public void showPrice(String price) {
        totalPriceText.setText(price);
    }

    @Override
    public void setSubmitEnabled(boolean enable) {
        // The bank transfer link and the red balance text appear only when enabled in purchase
        // mode. Every other case hides the link and uses the grey colour.
        if (enable) {
            if ("PURCHASE".equals(tradeType)) {
                bankTransferText.setVisibility(View.VISIBLE);
                enableBalanceText.setTextColor(getResources().getColor(R.color.red));
            } else {
                bankTransferText.setVisibility(View.GONE);
                enableBalanceText.setTextColor(getResources().getColor(R.color.blk_level2));
            }
        } else {
            bankTransferText.setVisibility(View.GONE);
            enableBalanceText.setTextColor(getResources().getColor(R.color.blk_level2));
        }
    }

    @Override
    public void showQuantity(int quantity) {
        // For example, 300 in purchase mode gives the hint "可申购300份". Any other trade type leaves
        // the hint unchanged.
        switch (tradeType) {
            case "PURCHASE":
                amountEditText.setHint("可申购" + quantity + "份");
                break;
            case "REDEEM":
                amountEditText.setHint("可赎回" + quantity + "份");
                break;
        }
    }

    @Override
    public void showAmount(String amount) {
        enableBalanceText.setText(amount);
    }

    @Override
    public void showStockName(String stockName) {
        // Writes the given text into the quantity field and moves the cursor to its end.
        // switchTradeType relies on this to restore the saved quantity.
        amountEditText.setText(stockName);
        amountEditText.setSelection(amountEditText.getText().length());
    }

    @Override
    public void showQuantityHint(int hintMode, String msg) {
        // The mode becomes the new submitState, and the loading dialog from clearInputs is always
        // dismissed, whatever the mode.
        submitState = hintMode;
        dismissLoadingDialog();

        // Mode 3 shows the failure dialog with msg. Mode 2 shows the submitted dialog. Mode 4
        // shows the unknown-status dialog. Other modes only update the state.
        switch (hintMode) {
            case 3:
                CommonDialog.create(this, null)
                        .setTitle("委托单提交失败")
                        .setContent(msg)
                        .setContentGravity(Gravity.CENTER)
                        .setLeftButton("确定")
                        .show();
                break;
            case 2:
                CommonDialog.create(this, new CommonDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int which) {
                        // In mode 2 the balance is refreshed only when button 0 is pressed,
                        // whereas mode 4 refreshes on any button.
                        if (which == 0) {
                            ((OrderContract.OrderPresenter) mPresenter).refreshBalance();
                        }
                    }
                })
                        .setTitle("委托单已提交")
                        .setLeftButton("确定")
                        .show();

                break;

            case 4:

                // A null or empty message is replaced with the generic failure string, so the
                // dialog is never left without text.
                msg = (msg == null || msg.length() == 0) ? getResources().getString(R.string.submitting_trade_order_is_failed) : msg;

                CommonDialog.create(this, new CommonDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int which) {
                        ((OrderContract.OrderPresenter) mPresenter).refreshBalance();
                    }
                })
                        .setTitle("委托单状态未知")
                        .setContent(msg)
                        .setContentGravity(Gravity.CENTER)
                        .setLeftButton("确定")
                        .show();

                break;
        }
    }

    @Override
    public void clearInputs() {
        // Shows the requesting dialog and sets state 5, so the submit button ignores taps until
        // showQuantityHint sets a new state.
        showRequestingDialog();
        submitState = 5;
    }

    /**
     * 帮助dialog
     */
    private void showFaqDialog() {
        View contentView = View.inflate(this, R.layout.order_dialog_faq, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int) DensityUtil.dpToPx(16f);
        params.topMargin = (int) DensityUtil.dpToPx(12f);
        params.leftMargin = (int) DensityUtil.dpToPx(20f);
        params.rightMargin = (int) DensityUtil.dpToPx(20f);
        contentView.setLayoutParams(params);

        // The title is built from the on-screen balance tip text: its last character is dropped
        // and "计算" is appended. For example, "ABC:" becomes "ABC计算".
        TextView balanceTipText = (TextView) findViewById(R.id.order_enable_balance_tip);
        String balanceTip = balanceTipText.getText().toString();
        String balanceTipTextTitle = TextUtils.substring(balanceTip, 0, balanceTip.length() - 1) + "计算";
        CommonDialog.create(this, null)
                .setTitle(balanceTipTextTitle)
                .addContent(contentView)
                .setSecondTitleLineVisible(false)
                .setDismissable(true)
                .show();
    }

    /**
     * 交易规则dialog
     */
    private void showPurchaseRulesDialog() {
        // The rules layout fills the dialog's width and wraps its height. Unlike the FAQ dialog,
        // it gets no extra margins.
        View contentView = View.inflate(this, R.layout.trade_dialog_purchase_rules, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);

        CommonDialog.create(this, null)
                .setTitle("交收规则")
                .addContent(contentView)
                .setSecondTitleLineVisible(false)
                .setDismissable(true)
                .show();
    }
}
