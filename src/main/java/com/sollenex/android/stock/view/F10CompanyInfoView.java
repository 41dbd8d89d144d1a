/*
 * Shows a six-row company summary for a stock, with labels and contents chosen by the stock's
 * market. setStockQuote stores the quote and relabels the six title views from one of three fixed
 * title arrays. setCompanyData then fills the six value views from an HSF10Company, picking
 * different model fields per market, so the same view slot holds different facts. The quote must
 * be set first, because setCompanyData does nothing while it is null. The header tab, wired in
 * initViews, opens the market's detail screen for the stored quote and records an analytics event.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.stock.F10CompanyDetailActivity;
import com.sollenex.android.stock.F10HKCompanyDetailActivity;
import com.sollenex.android.stock.F10USCompanyDetailActivity;
import com.sollenex.android.stock.model.HSF10Company;
import com.sollenex.android.stock.model.StockQuote;

import java.util.Date;

public class F10CompanyInfoView extends LinearLayout {

    private Context context;
    private TabTitleView titleView;
    private TextView nameView;
    private TextView nameTitleView;
    private TextView timeView;
    private TextView timeTitleView;
    private TextView addressView;
    private TextView addressTitleView;
    private TextView natureView;
    private TextView natureTitleView;
    private TextView controlView;
    private TextView controlTitleView;
    private ExpandableTextView businessView;
    private TextView businessTitleView;
    /**
     * The market type of this quote selects both the label set and which model fields are shown.
     * While it is null, setCompanyData and the header click both do nothing.
     */
    private StockQuote stockQuote;
    /**
     * Each array holds six labels, read by index 0 to 5 in updateTitles, one per title view from
     * name to business. The same slot index carries a different label per market, matching the
     * field setCompanyData writes into that slot.
     */
    private String[] hkTitles = new String[]{"公司名称", "集团主席", "主要股东", "上市日期", "国家/地区", "主营业务"};
    private String[] aShareTitles = new String[]{"公司名称", "上市日期", "所属区域", "企业性质", "实际控制人", "主营业务"};
    private String[] usTitles = new String[]{"公司名称", "董事长", "主要股东", "上市日期", "办公地址", "公司简介"};

    public F10CompanyInfoView(Context context) {
        this(context, null);
    }

    public F10CompanyInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10CompanyInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        // Inflates the layout directly into this view, so the ids below are looked up among its
        // own children.
        View view = inflate(context, R.layout.widget_f10_company_info, this);
        titleView = (TabTitleView) view.findViewById(R.id.company_title);
        nameView = (TextView) view.findViewById(R.id.company_name);
        nameTitleView = (TextView) view.findViewById(R.id.company_name_title);
        timeView = (TextView) view.findViewById(R.id.company_time);
        timeTitleView = (TextView) view.findViewById(R.id.company_time_title);
        addressView = (TextView) view.findViewById(R.id.company_address);
        addressTitleView = (TextView) view.findViewById(R.id.company_address_title);
        natureView = (TextView) view.findViewById(R.id.company_nature);
        natureTitleView = (TextView) view.findViewById(R.id.company_nature_title);
        controlView = (TextView) view.findViewById(R.id.company_control);
        controlTitleView = (TextView) view.findViewById(R.id.company_control_title);
        businessView = (ExpandableTextView) view.findViewById(R.id.company_business);
        businessTitleView = (TextView) view.findViewById(R.id.company_business_title);
        // The listener reads stockQuote when the tab is clicked, not when it is bound, so a quote
        // set after construction is still used.
        titleView.setData("公司简介", "", true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockQuote == null) {
                    return;
                }
                // Markets are tested in the order HS, US, HK, and at most one screen opens. A
                // quote of any other market opens nothing, but the event below is still tracked.
                if (PriceFormatter.isHS(stockQuote.type)) {
                    F10CompanyDetailActivity.start(context, stockQuote);
                } else if (PriceFormatter.isUS(stockQuote.type)) {
                    F10USCompanyDetailActivity.launch(context, stockQuote);
                } else if (PriceFormatter.isHK(stockQuote.type)) {
                    F10HKCompanyDetailActivity.start(context, stockQuote);
                }
                TrackEvent trackEvent = new TrackEvent(1600, 89);
                trackEvent.addProperty("bar_name", "公司简介");
                EventTracker.track(trackEvent);
            }
        });
    }

    public void setCompanyData(HSF10Company data) {
        if (data == null) {
            return;
        }
        if (stockQuote == null) {
            return;
        }
        // Every slot starts as "--", so an unmatched market, a missing date or an empty field
        // leaves that placeholder on screen.
        String name = "--";
        String time = "--";
        String address = "--";
        String nature = "--";
        String control = "--";
        String business = "--";
        if (PriceFormatter.isHS(stockQuote.type)) {
            name = data.orgNameCn != null && !TextUtils.isEmpty(data.orgNameCn) ? data.orgNameCn : "--";
            // listedDate goes to the java.util.Date constructor, so it is read as milliseconds
            // since the epoch and shown as yyyy-MM-dd.
            if (data.listedDate != null) {
                time = DateUtil.format(new Date(data.listedDate), "yyyy-MM-dd");
            }
            address = data.provincialName != null && !TextUtils.isEmpty(data.provincialName) ? data.provincialName : "--";
            nature = data.classiName != null && !TextUtils.isEmpty(data.classiName) ? data.classiName : "--";
            control = data.actualController != null && !TextUtils.isEmpty(data.actualController) ? data.actualController : "--";
            business = data.mainOperationBusiness != null && !TextUtils.isEmpty(data.mainOperationBusiness) ? data.mainOperationBusiness : "--";
            // In each of the three branches, the business text passes through
            // NumberFormatter.formatText before display, including the "--" placeholder.
            business = NumberFormatter.formatText(business);
        } else if (PriceFormatter.isHK(stockQuote.type)) {
            // For HK the slots are reused in hkTitles order: the time slot shows the chairman,
            // address the main holder, nature the IPO date and control the country or region.
            name = data.comcnname != null && !TextUtils.isEmpty(data.comcnname) ? data.comcnname : "--";
            time = data.chairman != null && !TextUtils.isEmpty(data.chairman) ? data.chairman : "--";
            address = data.mainholder != null && !TextUtils.isEmpty(data.mainholder) ? data.mainholder : "--";
            if (data.lsdateipo != null) {
                nature = DateUtil.format(new Date(data.lsdateipo), "yyyy-MM-dd");
            }
            control = data.nationName != null && !TextUtils.isEmpty(data.nationName) ? data.nationName : "--";
            business = data.mbu != null && !TextUtils.isEmpty(data.mbu) ? data.mbu : "--";
            business = NumberFormatter.formatText(business);
        } else if (PriceFormatter.isUS(stockQuote.type)) {
            // For US the slots follow usTitles order: time shows the chairman, address the main
            // holder, nature the listing date, control the office address and business the company
            // introduction.
            name = data.orgNameCn != null && !TextUtils.isEmpty(data.orgNameCn) ? data.orgNameCn : "--";
            time = data.chairman != null && !TextUtils.isEmpty(data.chairman) ? data.chairman : "--";
            address = data.mainholder != null && !TextUtils.isEmpty(data.mainholder) ? data.mainholder : "--";
            if (data.listedDate != null) {
                nature = DateUtil.format(new Date(data.listedDate), "yyyy-MM-dd");
            }
            control = data.officeAddressEn != null && !TextUtils.isEmpty(data.officeAddressEn) ? data.officeAddressEn : "--";
            business = data.orgCnIntroduction != null && !TextUtils.isEmpty(data.orgCnIntroduction) ? data.orgCnIntroduction : "--";
            business = NumberFormatter.formatText(business);
        }
        // All six views are written even when no market branch matched, so earlier values are
        // replaced by placeholders.
        nameView.setText(name);
        timeView.setText(time);
        addressView.setText(address);
        natureView.setText(nature);
        controlView.setText(control);
        businessView.setText(business);
    }

    /**
     * Relabels immediately. Call this before setCompanyData, since that method ignores data until
     * a quote exists.
     */
    public void setStockQuote(StockQuote quote) {
        stockQuote = quote;
        updateTitles();
    }

    private void updateTitles() {
        if (stockQuote == null) {
            return;
        }
        String[] titles = null;
        if (PriceFormatter.isHS(stockQuote.type)) {
            titles = aShareTitles;
        } else if (PriceFormatter.isHK(stockQuote.type)) {
            titles = hkTitles;
        } else if (PriceFormatter.isUS(stockQuote.type)) {
            titles = usTitles;
        }
        // A market outside HS, HK and US leaves the labels as they were.
        if (titles == null || titles.length <= 0) {
            return;
        }
        // Indexes 0 to 5 require six entries, which all three title arrays have.
        nameTitleView.setText(titles[0] == null ? "--" : titles[0]);
        timeTitleView.setText(titles[1] == null ? "--" : titles[1]);
        addressTitleView.setText(titles[2] == null ? "--" : titles[2]);
        natureTitleView.setText(titles[3] == null ? "--" : titles[3]);
        controlTitleView.setText(titles[4] == null ? "--" : titles[4]);
        businessTitleView.setText(titles[5] == null ? "--" : titles[5]);
    }
}
