/*
 * Shows the main-business breakdown for one stock. start() packs a StockQuote into the intent, and
 * onCreate reads it back, binds the views, sets the market note and which sections are visible,
 * shows a loading dialog and requests the data. The response's "data" object is parsed by Gson
 * into a FinanceBean. bindFinanceData sorts each report's class entries by classification standard
 * into three BusinessGroups and hands them to the three FinanceMainBussinessView sections. An
 * error, a missing "data" object, a parse failure or an empty list all go through showEmptyState,
 * which closes the dialog and gives every section null.
 */
package com.sollenex.android.stock.finance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.bean.BusinessGroup;
import com.sollenex.android.stock.finance.bean.FinanceBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.FinanceMainBussinessView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主营业务构成
 */

public class FinanceMainBusinessActivity extends BaseActivity {

    private ImageView backButton;
    private View contentView;
    private TextView titleText;
    private TextView noteText;
    /**
     * The first two sections swap standards by market: for Shanghai/Shenzhen stocks this one shows
     * standard 2, for US stocks standard 1 (see bindFinanceData).
     */
    private FinanceMainBussinessView typeOneView;
    private FinanceMainBussinessView typeTwoView;
    private FinanceMainBussinessView typeThreeView;
    /**
     * Set by readIntentExtras and read by every later step for its name, symbol and market type.
     */
    private StockQuote stockQuote;

    /**
     * The "extra_stock" key must match the one readIntentExtras reads back with
     * getParcelableExtra.
     */
    public static void start(Context context, StockQuote stockQuote) {
        Intent intent = new Intent(context, FinanceMainBusinessActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras must run before initViews, because the title needs stockQuote.name. The
        // views must exist before showNote and showSections touch them, and the dialog is shown
        // before the request so that every callback path can dismiss it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_main_business);
        getSupportActionBar().hide();
        readIntentExtras();
        initViews();
        showNote();
        showSections();
        showRequestingDialog();
        loadFinanceData();
    }

    /**
     * Shanghai/Shenzhen stocks show all three sections and US stocks hide the third; any other
     * market type keeps the layout's default visibility.
     */
    private void showSections() {
        if (PriceFormatter.isHsStock(stockQuote.type)) {
            typeOneView.setVisibility(View.VISIBLE);
            typeTwoView.setVisibility(View.VISIBLE);
            typeThreeView.setVisibility(View.VISIBLE);
        } else if (PriceFormatter.isUsStock(stockQuote.type)) {
            typeOneView.setVisibility(View.VISIBLE);
            typeTwoView.setVisibility(View.VISIBLE);
            typeThreeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    /**
     * Leaves the note text unchanged for stocks that are neither US nor Shanghai/Shenzhen.
     */
    private void showNote() {
        if(PriceFormatter.isUsStock(stockQuote.type)) {
            noteText.setText(ResourceUtils.getText(R.string.finance_us_note));
        } else if(PriceFormatter.isHsStock(stockQuote.type)) {
            noteText.setText(ResourceUtils.getText(R.string.finance_hs_note));
        }
    }

    private void loadFinanceData() {
        String priceType = PriceFormatter.getPriceType(stockQuote.type);
        ApiSession.getOrCreateInstance();
        // The response arrives through a HostBoundRequest built with this activity; symbol and
        // market price type select the stock, and the literal true and 4 are passed through as
        // given.
        ApiSession.getHttpClient().fetchMainBusiness(stockQuote.symbol, true, 4, priceType,
                new HostBoundRequest<JsonObject>(this) {

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        // A failed request still dismisses the dialog and resets every section to
                        // its empty state.
                        showEmptyState();
                    }

                    @Override
                    public void onResponse(JsonObject response) {
                        // The dialog is dismissed first, so it closes on every non-error response,
                        // including a null one.
                        dismissRequestingDialog();
                        if(response != null) {
                            try {
                                JsonObject data = response.getAsJsonObject("data");
                                if(data != null) {
                                    Type type = new TypeToken<FinanceBean>() {}.getType();
                                    // The "data" object is re-serialized to a string and parsed by
                                    // Gson; a JsonSyntaxException falls through to the empty
                                    // state.
                                    FinanceBean bean = GsonUtil.getGson().fromJson(data.toString(), type);
                                    bindFinanceData(bean);
                                } else {
                                    showEmptyState();
                                }
                            } catch (JsonSyntaxException e) {
                                showEmptyState();
                                e.printStackTrace();
                            }


                        }
                    }
                }
        );
    }

    /**
     * This is the shared failure path: it closes the loading dialog and clears all three sections.
     */
    private void showEmptyState() {
        dismissRequestingDialog();
        clearViews();
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        stockQuote = intent.getParcelableExtra("extra_stock");
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.action_back);
        titleText = (TextView) findViewById(R.id.action_title);
        contentView = findViewById(R.id.content);
        typeOneView = (FinanceMainBussinessView) findViewById(R.id.type_one);
        typeTwoView = (FinanceMainBussinessView) findViewById(R.id.type_two);
        typeThreeView = (FinanceMainBussinessView) findViewById(R.id.type_three);
        // The stock name plus a fixed suffix becomes the header title.
        titleText.setText(stockQuote.name + "-主营业务构成");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinanceMainBusinessActivity.this.finish();
            }
        });

        noteText = (TextView) findViewById(R.id.note);
    }

    private void bindFinanceData(FinanceBean bean) {
        // A missing bean, a null list or an empty list all count as having no data.
        if(bean == null || bean.getList() == null || bean.getList().size() <= 0) {
            showEmptyState();
            return;
        }

        List<FinanceBean.Item> list = bean.getList();

        List<String> typeTwoNames = new ArrayList<>();
        List<String> typeOneNames = new ArrayList<>();
        List<String> typeThreeNames = new ArrayList<>();
        Map<String, List<FinanceBean.BusinessListItem>> typeTwoMap = new HashMap<>();
        Map<String, List<FinanceBean.BusinessListItem>> typeOneMap = new HashMap<>();
        Map<String, List<FinanceBean.BusinessListItem>> typeThreeMap = new HashMap<>();

        BusinessGroup oneGroup = new BusinessGroup();
        BusinessGroup twoGroup = new BusinessGroup();
        BusinessGroup threeGroup = new BusinessGroup();


        // Each class entry in each report goes to the group for its standard. Within a standard,
        // only the first entry per report name is stored, and later duplicates are ignored.
        // Example: reports A (standards 1 and 2) and B (standard 1) give oneGroup the names [A, B]
        // and twoGroup the names [A]. Standards other than 1, 2 and 3 are dropped. A group gets
        // its currency and standard only once some entry matches it.
        for(FinanceBean.Item item : list) {
            for(FinanceBean.ClassListItem model : item.getClassList()) {
                if(model.getClassStandard() == FinanceBean.ClassListItem.TYPE_ONE) {
                    if(!typeTwoNames.contains(item.getReportName())) {
                        typeTwoNames.add(item.getReportName());
                        typeTwoMap.put(item.getReportName(), model.getBusinessList());
                        oneGroup.setCurrency(bean.getCurrency());
                        oneGroup.setClassStandard(model.getClassStandard());
                    }
                } else if(model.getClassStandard() == FinanceBean.ClassListItem.TYPE_TWO) {
                    if(!typeOneNames.contains(item.getReportName())) {
                        typeOneNames.add(item.getReportName());
                        typeOneMap.put(item.getReportName(), model.getBusinessList());
                        twoGroup.setCurrency(bean.getCurrency());
                        twoGroup.setClassStandard(model.getClassStandard());
                    }
                }  else if(model.getClassStandard() == FinanceBean.ClassListItem.TYPE_THREE) {
                    if(!typeThreeNames.contains(item.getReportName())) {
                        typeThreeNames.add(item.getReportName());
                        typeThreeMap.put(item.getReportName(), model.getBusinessList());
                        threeGroup.setCurrency(bean.getCurrency());
                        threeGroup.setClassStandard(model.getClassStandard());
                    }
                }
            }
        }

        // Each group holds its own standard's entries.
        oneGroup.setReportNames(typeTwoNames);
        oneGroup.setBusinessMap(typeTwoMap);
        twoGroup.setReportNames(typeOneNames);
        twoGroup.setBusinessMap(typeOneMap);

        // For Shanghai/Shenzhen stocks, the top view shows standard 2 and the second shows
        // standard 1; US stocks use the reverse order. Other markets leave both views without
        // data.
        if(PriceFormatter.isHsStock(stockQuote.type)) {
            typeOneView.setData(twoGroup, 2, stockQuote.type);
            typeTwoView.setData(oneGroup, 1, stockQuote.type);
        } else if(PriceFormatter.isUsStock(stockQuote.type)) {
            typeOneView.setData(oneGroup, 1, stockQuote.type);
            typeTwoView.setData(twoGroup, 2, stockQuote.type);
        }

        // The third group is always bound whatever the market; for US stocks showSections has
        // already hidden its view.
        threeGroup.setReportNames(typeThreeNames);
        threeGroup.setBusinessMap(typeThreeMap);
        typeThreeView.setData(threeGroup, 3, stockQuote.type);
    }

    /**
     * Gives each view null with the same index layout bindFinanceData uses. Shanghai/Shenzhen
     * stocks get 2 then 1, and every other market, not just US, gets 1 then 2.
     */
    private void clearViews() {
        typeOneView.setData(null, PriceFormatter.isHsStock(stockQuote.type) ? 2 : 1, stockQuote.type);
        typeTwoView.setData(null, PriceFormatter.isHsStock(stockQuote.type) ? 1 : 2, stockQuote.type);
        typeThreeView.setData(null, 3, stockQuote.type);

    }

}
