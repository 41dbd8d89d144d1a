/*
 * Shows a company's profile as three configured tables (basic info, issuance, contact) plus text
 * fields, for the StockQuote passed as "extra_stock". onCreate reads the quote and finds the
 * views, then reads a JSON table configuration from assets on the io worker. Back on the main
 * thread it builds one F10Unit per table, but only for A-share quotes, and sets each table up with
 * its template rows. The company request starts only after that step. Its "data.company" object
 * then fills the "*"-prefixed cells of every table and the plain text views, and the loading
 * dialog is closed on success or failure.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.AssetUtil;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.SNBTableView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.F10Unit;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.ExpandableTextView;
import com.sollenex.android.stock.view.TabTitleView;

import java.util.Date;

import org.json.JSONObject;

import rx.functions.Action0;

/**
 * 公司详情
 */
public class F10CompanyDetailActivity extends BaseActivity {
    private final String TAG = F10CompanyDetailActivity.class.getSimpleName();
    private StockQuote quote;

    private ImageView backButton;
    private TextView titleView4;
    private TabTitleView basicInfoTitle;
    private TabTitleView publishTitle;
    private TabTitleView contactTitle;
    private SNBTableView basicInfoTable;
    private SNBTableView publishTable;
    private SNBTableView contactTable;

    //公司信息单位
    private F10Unit basicInfoUnit;
    private F10Unit publishUnit;
    private F10Unit contactUnit;

    //公司信息 Views
    private TextView companyNameView;
    private TextView companyUsedNameView;
    private TextView companyAddressView;
    private TextView companyNatureView;
    private TextView companyControlView;
    private ExpandableTextView businessView;
    private ExpandableTextView introView;

    /**
     * Packs the quote under "extra_stock", the key that readIntentQuote looks for.
     */
    public static void start(Context context, StockQuote stock) {
        Intent starter = new Intent(context, F10CompanyDetailActivity.class);
        starter.putExtra("extra_stock", stock);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_company_detail);
        getSupportActionBar().hide();
        readIntentQuote();
        initViews();
        showRequestingDialog();
        // The table config is read on the io worker; the company request starts on the main
        // thread after the config step, which assigns the units that the response fills.
        ThreadUtils.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                loadTableConfig();
            }
        });
    }

    private void loadTableConfig() {
        // 1、读取assets里的数据，用来构建table
        String configContent = AssetUtil.readAsset("f10/f10_company_subpage_config.json");

        // 2、切回主线程构建table
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                // An empty or unparsable configuration leaves all units null. Parsing errors are
                // caught here, so loadCompanyInfo below still runs and the text views are filled
                // either way.
                if (!TextUtils.isEmpty(configContent)) {
                    JSONObject companyJSONConfig;
                    try {
                        companyJSONConfig = new JSONObject(configContent);
                        if (PriceFormatter.isCnStock(quote.type)) {
                            //构建单位
                            String cnInfos = companyJSONConfig.getString("cn");
                            JSONObject cnObj = new JSONObject(cnInfos);
                            cnObj.getString("basic_info_part_one");
                            String basicInfoPartTwo = cnObj.getString("basic_info_part_two");
                            String publishConfig = cnObj.getString("publish");
                            String contactConfig = cnObj.getString("contact");
                            // Each configuration section is a JSON string of its own, mapped by
                            // Gson into an F10Unit with header, widths, alignments, styles and
                            // rowdata.
                            basicInfoUnit = GsonUtil.getGson().fromJson(basicInfoPartTwo, F10Unit.class);
                            publishUnit = GsonUtil.getGson().fromJson(publishConfig, F10Unit.class);
                            contactUnit = GsonUtil.getGson().fromJson(contactConfig, F10Unit.class);

                            setupTable(basicInfoTable, basicInfoUnit);
                            setupTable(publishTable, publishUnit);
                            setupTable(contactTable, contactUnit);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Called only after the units are assigned, so the response handler can fill the
                // tables from them.
                loadCompanyInfo();
            }
        });
    }

    /**
     * 加载公司基本信息
     */
    private void loadCompanyInfo() {
        // Without a symbol no request is sent.
        if (quote == null || TextUtils.isEmpty(quote.symbol)) {
            return;
        }

        String stockType = PriceFormatter.getMarketCode(quote.type);


        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchCompanyInfo(quote.symbol, stockType, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onFailure(SNBFClientException exception) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(JsonObject result) {
                // The same company object feeds all three tables and the text views; each table
                // uses only the keys named in its own rowdata.
                if (result != null) {
                    JsonObject dataObj = result.getAsJsonObject("data");
                    JsonObject companyJsonObj = dataObj.getAsJsonObject("company");
                    populateTable(basicInfoTable, basicInfoUnit, companyJsonObj);
                    populateTable(publishTable, publishUnit, companyJsonObj);
                    populateTable(contactTable, contactUnit, companyJsonObj);
                    bindCompanyInfo(companyJsonObj);
                }

                dismissLoadingDialog();
            }
        });

    }

    /**
     * 绑定公司详情基本信息数据
     */
    private void bindCompanyInfo(JsonObject companyJsonObj) {
        // Each field falls back to "--" when it is missing or blank, through getStringValue.
        companyNameView.setText(getStringValue(companyJsonObj, "org_name_cn"));
        companyUsedNameView.setText(getStringValue(companyJsonObj, "pre_name_cn"));
        companyAddressView.setText(getStringValue(companyJsonObj, "provincial_name"));
        companyNatureView.setText(getStringValue(companyJsonObj, "classi_name"));
        companyControlView.setText(getStringValue(companyJsonObj, "actual_controller"));
        //经营范围
        businessView.setText(getStringValue(companyJsonObj, "main_operation_business"));
        //公司简介
        introView.setText(getStringValue(companyJsonObj, "org_cn_introduction"));
    }

    private void readIntentQuote() {
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            quote = getIntent().getParcelableExtra("extra_stock");
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView4 = (TextView) findViewById(R.id.action_title);
        titleView4.setText("公司简介");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initTabsAndTables();
        initTextViews();
    }

    private void initTextViews() {
        companyNameView = (TextView) findViewById(R.id.company_name);
        companyUsedNameView = (TextView) findViewById(R.id.company_used_name);
        companyAddressView = (TextView) findViewById(R.id.company_address);
        companyNatureView = (TextView) findViewById(R.id.company_nature);
        companyControlView = (TextView) findViewById(R.id.company_control);
        businessView = (ExpandableTextView) findViewById(R.id.company_business);
        introView = (ExpandableTextView) findViewById(R.id.company_intro);
    }

    private void initTabsAndTables() {
        basicInfoTitle = (TabTitleView) findViewById(R.id.basic_info_title);
        publishTitle = (TabTitleView) findViewById(R.id.publish_title);
        contactTitle = (TabTitleView) findViewById(R.id.contact_title);

        basicInfoTitle.setData("基本资料", "", false, null);
        publishTitle.setData("发行相关", "", false, null);
        contactTitle.setData("联系方式", "", false, null);

        basicInfoTable = (SNBTableView) findViewById(R.id.basic_info_table);
        publishTable = (SNBTableView) findViewById(R.id.publish_table);
        contactTable = (SNBTableView) findViewById(R.id.contact_table);
    }

    /**
     * 根据F10单位配置初始化table表
     */
    public void setupTable(SNBTableView tab, F10Unit F10Unit) {
        if (F10Unit == null) {
            return;
        }

        //header for column
        if (F10Unit.getHeader() != null) {
            tab.setHeadNames(F10Unit.getHeader());
        }
        //width for column
        if (F10Unit.getWidth() != null) {
            tab.setColumnsWidth(F10Unit.getWidth());
        }
        //align for column
        if (F10Unit.getAlign() != null) {
            tab.setColumnsAlign(F10Unit.getAlign());
        }
        // 表格字体大小
        tab.setFontSize(F10Unit.getTextsize());
        //字体样式
        if (F10Unit.getTextstyle() != null) {
            tab.setTextStyle(F10Unit.getTextstyle());
        }
        //某几列是否是单行展示的配置
        if (F10Unit.getSingleLine() != null) {
            tab.setSingleLineConfig(F10Unit.getSingleLine());
        }

        tab.setColumnPadding(0);
        tab.setPaddingTopBottom(8);

        tab.setColumnsBodyTextColor(getColumnColors(F10Unit));

        populateTable(tab, F10Unit, null);
    }

    /**
     * 获取到每列的字体颜色，第1、4列是level1，其余是level3
     */
    public int[] getColumnColors(F10Unit F10Unit) {
        //列数
        int cols = F10Unit.getRowdata()[0].length;
        int[] colColor = new int[cols];

        for (int index = 0; index < cols; ++index) {
            if ((index == 1) || (index == 4)) {
                colColor[index] = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getTheme());
            } else {
                colColor[index] = ResourceUtils.getThemeColor(R.attr.attr_text_level3_color, getTheme());
            }
        }

        return colColor;
    }

    /**
     * 填充Table
     */
    public void populateTable(SNBTableView tab, F10Unit F10Unit, JsonObject companyJsonObj) {
        String[][] forTable = F10Unit == null ? null : F10Unit.getRowdata();

        if (forTable == null) {
            return;
        }
        // Each row allocated here is replaced by out below, so rows may have different lengths.
        String[][] processed = new String[forTable.length][forTable[0].length];
        for (int rowIndex = 0; rowIndex < forTable.length; rowIndex++) {
            // 遍历每行
            String[] origin = forTable[rowIndex];
            String[] out = new String[origin.length];
            for (int colIndex = 0; colIndex < origin.length; colIndex++) {
                String key = origin[colIndex];
                if (key.startsWith("*")) {
                    String realKey = key.substring(1, key.length());
                    out[colIndex] = formatFieldValue(companyJsonObj, realKey);
                } else {
                    out[colIndex] = origin[colIndex];
                }

            }
            // 一行数据处理完毕，存入新的数组当中
            processed[rowIndex] = out;
        }
        tab.setData(processed);
        // Relayout and refresh are needed because the new cell text can change row heights.
        tab.requestLayout();
        tab.refresh();
    }

    private String getStringValue(JsonObject json, String key) {

        // 去除首尾空白及全角空格
        String value = JsonParser2.getString(json, key, "--").trim().replaceAll("\\u3000", "");
        value = TextUtils.isEmpty(value) ? "--" : value;
        return value;
    }

    /**
     * 公司基本信息格式化展示格式
     */
    private String formatFieldValue(JsonObject json, String key) {
        // "--" passes through unchanged for every formatted key. Other values must be numeric
        // text, because they are parsed as long or double before formatting.
        String value = getStringValue(json, key);

        switch (key) {
            case "established_date":
            case "listed_date": //创建日期、上市日期
                // The value is read as epoch milliseconds and shown as yyyy-MM-dd.
                return TextUtils.equals(value, "--") ? value : DateUtil.format(new Date(Long.parseLong(value)), "yyyy-MM-dd");
            case "reg_asset":               //注册资本
            case "actual_issue_vol":        //实际发行量
            case "actual_rc_net_amt":       //实际募集资金净额
                // Amounts go through formatMoney, prices and P/E are fixed to 2 decimals, and the
                // online success rate is shown as a percentage with 2 decimals.
                return TextUtils.equals(value, "--") ? value : NumberFormatter.formatMoney(Double.parseDouble(value));
            case "issue_price":             //发行价格
            case "pe_after_issuing":        //发行后市盈率
                return TextUtils.equals(value, "--") ? value : NumberFormatter.formatFixed(Double.parseDouble(value), 2);
            case "online_success_rate_of_issue": //网上发行率
                return TextUtils.equals(value, "--") ? value : NumberFormatter.formatPercentOrDash(Double.parseDouble(value), 2);
        }
        // Keys without special formatting return the cleaned string as is.
        return value;
    }

    @Override
    protected void applyTheme() {
        // Night mode selects the night style here; otherwise the base activity's theme applies.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
