/*
 * Shows a US stock's company profile: a block of basic facts plus two tables, one for issue
 * details and one for contact details. onCreate reads the StockQuote extra, finds the views and
 * shows a loading dialog. It then starts two jobs. An asset config is read on the IO worker and,
 * back on the main thread, turned into the F10Unit layout of each table. A network request fetches
 * the company object. The response refills both tables through those units, replacing '*'-prefixed
 * cells with formatted company fields, and binds the text views, with missing or blank fields
 * shown as "--".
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

public class F10USCompanyDetailActivity extends BaseActivity {

    /**
     * Set from the "extra_stock" extra; stays null when the intent lacks it, and then no company
     * request is sent.
     */
    private StockQuote stockQuote;

    private ImageView backButton;

    private TextView titleView;

    private TabTitleView basicInfoTitle;

    private TextView publishTitle;

    private TabTitleView contactTitle;


    /**
     * Table layouts parsed from the asset config on the main thread; the network callback reads
     * them again when it refills the tables with company data.
     */
    private F10Unit publishUnit;

    private F10Unit contactUnit;

    private SNBTableView publishTable;

    private SNBTableView contactTable;

    private ExpandableTextView companyIntro;

    private TextView companyName;

    private TextView companyEnglishName;

    private TextView companyChairman;

    private TextView companyMainHolder;

    private TextView companyExecutives;

    private TextView companyStaff;

    private TextView companyMarket;

    private TextView companyTime;

    private final String simpleClassName = F10USCompanyDetailActivity.class.getSimpleName();

    /**
     * Starts the screen for one quote; the extra key must match the one readStockExtra reads, and
     * the quote travels as a Parcelable.
     */
    public static void launch(Context context, StockQuote stockQuote) {
        Intent intent = new Intent(context, F10USCompanyDetailActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_company_detail_us);
        getSupportActionBar().hide();

        // Order matters: the quote must be read before loadCompanyInfo uses its symbol, and the
        // views must be found before either job writes to them.
        readStockExtra();
        initViews();
        showLoadingDialog();
        // The asset is read on the IO worker; loadTableConfig hops back to the main thread
        // before it touches any view.
        ThreadUtils.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                loadTableConfig();
            }
        });

        loadCompanyInfo();

    }

    private void loadTableConfig() {
        // Blocking asset read, which is why this runs on the IO worker; the text is captured by
        // the main-thread task below.
        String json = AssetUtil.readText("f10/f10_company_subpage_config.json");

        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getString yields the "us" entry as JSON text, which is parsed again so
                        // its "publish" and "contact" entries can be pulled out as strings and
                        // handed to Gson.
                        String data = jsonObject.getString("us");


                        JSONObject object = new JSONObject(data);
                        String itemPublish = object.getString("publish");
                        String itemContact = object.getString("contact");
                        publishUnit = GsonUtil.getGson().fromJson(itemPublish, F10Unit.class);
                        contactUnit = GsonUtil.getGson().fromJson(itemContact, F10Unit.class);

                        setupTable(publishTable, publishUnit);
                        setupTable(contactTable, contactUnit);

                    } catch (Exception e) {
                        // Any JSON or Gson failure is only logged, leaving whatever setup was done
                        // before it.
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void loadCompanyInfo() {
        // Without a quote and a non-empty symbol no request is sent.
        if (stockQuote != null && !TextUtils.isEmpty(stockQuote.symbol)) {
            // The market code is derived from the quote's type and sent along with the symbol.
            String market = PriceFormatter.toMarketCode(stockQuote.type);
            ApiSession.getOrCreateInstance().getHttpClient().getF10CompanyInfo(stockQuote.symbol, market,
                    new HostBoundRequest<JsonObject>(this) {
                        @Override
                        public void onErrorResponse(SNBFClientException exception) {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onResponse(JsonObject jsonObject) {
                            if (jsonObject != null) {
                                // Expects the body shaped as {"data": {"company": {...}}}; the one
                                // company object feeds both tables and the text fields.
                                JsonObject data = jsonObject.getAsJsonObject("data");
                                JsonObject company = data.getAsJsonObject("company");
                                fillTableData(publishTable, publishUnit, company);
                                fillTableData(contactTable, contactUnit, company);
                                bindCompanyInfo(company);
                            }
                            // Dismissed on both paths, including a null body.
                            dismissLoadingDialog();
                        }
                    });
        }
    }

    private void bindCompanyInfo(JsonObject company) {
        companyName.setText(getCompanyField(company, "org_name_cn"));
        companyEnglishName.setText(getCompanyField(company, "org_name_en"));
        companyChairman.setText(getCompanyField(company, "chairman"));
        companyMainHolder.setText(getCompanyField(company, "mainholder"));
        // Only the founding date goes through formatCompanyField, turning its millisecond value
        // into yyyy-MM-dd; the other fields are shown as returned, with the "--" fallback.
        companyTime.setText(formatCompanyField(company, "established_date"));
        companyExecutives.setText(getCompanyField(company, "executives_nums"));
        companyStaff.setText(getCompanyField(company, "staff_num"));
        companyIntro.setText(getCompanyField(company, "org_cn_introduction"));
        companyMarket.setText(getCompanyField(company, "td_mkt"));
    }

    private void readStockExtra() {
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            stockQuote = getIntent().getParcelableExtra("extra_stock");
        }
    }

    /**
     * initTabTitles also finds both tables, so it must run before the config task calls setupTable
     * on them.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText("公司简介");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initTabTitles();
        bindCompanyViews();
    }

    private void bindCompanyViews() {
        companyName = (TextView) findViewById(R.id.company_name);
        companyEnglishName = (TextView) findViewById(R.id.company_english_name);
        companyChairman = (TextView) findViewById(R.id.company_chairman);
        companyTime = (TextView) findViewById(R.id.company_time);
        companyMainHolder = (TextView) findViewById(R.id.company_main_holder);
        companyExecutives = (TextView) findViewById(R.id.company_executives);
        companyStaff = (TextView) findViewById(R.id.company_staff);
        companyIntro = (ExpandableTextView) findViewById(R.id.company_intro);
        companyMarket = (TextView) findViewById(R.id.company_market);
    }

    private void initTabTitles() {
        basicInfoTitle = (TabTitleView) findViewById(R.id.basic_info_title);
        publishTitle = (TextView) findViewById(R.id.publish_title);
        contactTitle = (TabTitleView) findViewById(R.id.contact_title);
        basicInfoTitle.setData("基本资料", "", false, null);
        publishTitle.setText("发行相关");
        contactTitle.setData("联系方式", "", false, null);

        publishTable = (SNBTableView) findViewById(R.id.publish_table);
        contactTable = (SNBTableView) findViewById(R.id.contact_table);
    }


    /**
     * Applies the unit's optional settings (header, widths, alignment, text style, single-line
     * flags) only when present, then the fixed padding, per-column body colors and a first fill.
     * The first fill passes no company object, so the literal cells show before the request's
     * callback fills the table again with real values.
     */
    public void setupTable(SNBTableView tableView, F10Unit unit) {
        if (unit == null) {
            return;
        }

        if (unit.getHeader() != null) {
            tableView.setHeadNames(unit.getHeader());
        }
        if (unit.getWidth() != null) {
            tableView.setColumnsWidth(unit.getWidth());
        }
        if (unit.getAlign() != null) {
            tableView.setColumnsAlign(unit.getAlign());
        }
        tableView.setFontSize(unit.getTextsize());
        if (unit.getTextstyle() != null) {
            tableView.setTextStyle(unit.getTextstyle());
        }

        if (unit.getSingleLine() != null) {
            tableView.setSingleLineConfig(unit.getSingleLine());
        }

        tableView.setColumnPadding(0);
        tableView.setPaddingTopBottom(8);

        tableView.setColumnsBodyTextColor(buildTextColors(unit));
        fillTableData(tableView, unit, null);
    }


    /**
     * One color per column, counted from the first row, so the unit needs at least one row.
     * Columns 1 and 4 get the level-1 text color, the rest level-3: a 6-column row gives level3,
     * level1, level3, level3, level1, level3.
     */
    public int[] buildTextColors(F10Unit unit) {
        String[] strings = unit.getRowdata()[0];
        int size = strings.length;
        int[] textColors = new int[size];
        for (int i = 0; i < size; i++) {
            if (i == 1 || i == 4) {
                textColors[i] = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getTheme());
            } else {
                textColors[i] = ResourceUtils.getThemeColor(R.attr.attr_text_level3_color, getTheme());
            }
        }
        return textColors;
    }

    /**
     * Builds a new grid from the unit's row template, so the template is never changed and the
     * table can be filled again. For example a cell "*listed_date" becomes
     * formatCompanyField(company, "listed_date"), while plain text cells are copied as they are.
     */
    public void fillTableData(SNBTableView tableView, F10Unit unit, JsonObject company) {
        String[][] rowData = unit.getRowdata();
        if (rowData == null) {
            return;
        }
        // Only the row count matters here; each row is replaced below by a fresh array of its own
        // length, so rows may differ in width.
        String[][] data = new String[rowData.length][rowData[0].length];
        for (int i = 0; i < rowData.length; i++) {
            String[] row = rowData[i];
            String[] item = new String[row.length];
            for (int j = 0; j < row.length; j++) {
                String s = row[j];
                // a cell starting with '*' names a company field to look up
                if (s.startsWith("*")) {
                    item[j] = formatCompanyField(company, s.substring(1, s.length()));
                } else {
                    item[j] = row[j];
                }
            }
            data[i] = item;
        }
        tableView.setData(data);
        tableView.requestLayout();
        tableView.refresh();
    }


    private String getCompanyField(JsonObject company, String key) {
        String s = "--";
        s = JsonParser2.getString(company, key, s);
        s = s.trim();
        s = s.replaceAll("\\u3000", "");
        if (TextUtils.isEmpty(s)) {
            s = "--";
        }
        return s;
    }


    /**
     * Adds per-key formatting on top of getCompanyField; "--" passes through unchanged for every
     * key. Dates are millisecond timestamps shown as yyyy-MM-dd, share counts and raised capital
     * go through formatUnitNumber, and the issue price gets 2 decimals. Other keys come back as
     * read. Text that isn't numeric makes the parse throw.
     */
    private String formatCompanyField(JsonObject company, String key) {
        String s = getCompanyField(company, key);
        switch (key) {
            case "established_date":
            case "listed_date":
                if (!TextUtils.equals(s, "--")){
                    Date time = new Date(Long.parseLong(s));
                    s = DateUtil.format(time, "yyyy-MM-dd");
                }
                break;
            case "actual_issue_total_shares_num":
            case "total_raise_capital":
                if (!TextUtils.equals(s, "--")){
                    double d = Double.parseDouble(s);
                    s = NumberFormatter.formatUnitNumber(d);
                }
                break;
            case "actual_issue_price":
                if (!TextUtils.equals(s, "--")){
                    double d = Double.parseDouble(s);
                    s = NumberFormatter.formatPrice(d, 2);
                }
                break;
            default:
                break;
        }
        return s;
    }


    /**
     * Night mode switches to the night style; otherwise the base class chooses the theme.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightTheme()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
