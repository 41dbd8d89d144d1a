/*
 * Shows an HK company profile as header text fields plus three tables for basic info, issuance and
 * contact details. onCreate binds the views and shows a loading dialog, then reads a table-layout
 * config asset on the IO worker. Back on the main thread, the "hk" section is parsed into three
 * F10Unit templates, each table is set up from its template, and the company request is sent. The
 * response's data.company object then fills every "*"-marked table cell and the header text views,
 * and the dialog is dismissed on success or error. The units are shared state: the config step
 * writes them and the response handler reads them.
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
import com.sollenex.android.base.util.StockTypeUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.SNBTableView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.F10Unit;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.ExpandableTextView;
import com.sollenex.android.stock.view.TabTitleView;

import java.lang.reflect.Array;
import java.util.Date;

import org.json.JSONObject;

import rx.functions.Action0;

public class F10HKCompanyDetailActivity extends BaseActivity {

  private final String TAG = F10HKCompanyDetailActivity.class.getSimpleName();

  private StockQuote stockQuote;

  private ImageView backButton;
  private TextView titleView5;

  private TextView companyName;
  private TextView englishNameText;
  private TextView nationText;
  private TextView chairmanText;
  private TextView mainHolderText;
  private TextView timeText;
  private ExpandableTextView businessText;
  private ExpandableTextView introText;

  private TabTitleView basicInfoTitle;
  private TabTitleView publishTitle;
  private TabTitleView contactTitle;

  private SNBTableView basicInfoTable;
  private SNBTableView publishTable;
  private SNBTableView contactTable;

  /**
   * Table templates parsed from the config asset. Each stays null if parsing fails, and setupTable
   * and fillTable then skip that table.
   */
  private F10Unit basicInfoUnit;
  private F10Unit publishUnit;
  private F10Unit contactUnit;

  /**
   * Puts the quote under "extra_stock", the key readStockFromIntent looks for.
   */
  public static void start(Context context, StockQuote stock) {
    Intent intent = new Intent(context, F10HKCompanyDetailActivity.class);
    intent.putExtra("extra_stock", stock);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 设置布局
    setContentView(R.layout.activity_f10_company_detail_hk);
    // The layout supplies its own back button and title (bound in initToolbar), so the action bar
    // is hidden.
    getSupportActionBar().hide();

    // 从Intent读取stockQuote
    readStockFromIntent();

    // 初始化
    initToolbar();

    // 显示加载框
    showRequestingDialog();

    // 加载
    ThreadUtils.ioWorker.schedule(new Action0() {
      @Override
      public void call() {
        // Runs on the IO worker so the asset read stays off the main thread. The UI work that
        // follows is posted back to the main thread.
        loadTableConfig();
      }
    });
    // The company info request starts on the main thread after the config step, which assigns
    // the units that the response handler fills.
  }

  /**
   * 加载页面数据
   */
  private void loadTableConfig() {
    // Read on the IO worker; views are touched only inside the main-thread action below.
    final String config = AssetUtil.readAssetFile("f10/f10_company_subpage_config.json");

    ThreadUtils.mainThreadWorker.schedule(new Action0() {
      @Override
      public void call() {
        // An empty asset leaves all three units null. The company request below still runs and
        // then fills only the text views.
        if (!TextUtils.isEmpty(config)) {
          // A parse failure (missing "hk" key, bad JSON, Gson error) is caught and printed. Units
          // assigned before the failure keep their values, but no table is set up, because the
          // setupTable calls come after all three parses.
          try {
            JSONObject configJson = new JSONObject(config);
            String hkConfig = configJson.getString("hk");
            JSONObject hkConfigjson = new JSONObject(hkConfig);
            String basicInfo = hkConfigjson.getString("basic_info_part_one");
            String publish = hkConfigjson.getString("publish");
            String contact = hkConfigjson.getString("contact");
            basicInfoUnit = GsonUtil.getGson().fromJson(basicInfo, F10Unit.class);
            publishUnit = GsonUtil.getGson().fromJson(publish, F10Unit.class);
            contactUnit = GsonUtil.getGson().fromJson(contact, F10Unit.class);
            setupTable(basicInfoTable, basicInfoUnit);
            setupTable(publishTable, publishUnit);
            setupTable(contactTable, contactUnit);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Called outside the try block so the request is sent whether or not the config parsed.
        loadCompanyInfo();
      }
    });
  }

  /**
   * 记载公司相关数据
   */
  private void loadCompanyInfo() {
    // No request is made without a quote and a symbol.
    if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
      return;
    }
    // The market code derived from the quote type is sent along with the symbol.
    String chainCode = StockTypeUtil.getMarket(stockQuote.type);
    // Called for its effect on the session before getHttpClient is used.
    ApiSession.getOrCreateInstance();
    ApiSession.getHttpClient()
            .getCompanyInfo(stockQuote.symbol, chainCode, new HostBoundRequest<JsonObject>(this) {
              @Override
              public void onErrorResponse(SNBFClientException exp) {
                dismissLoadingDialog();
              }

              @Override
              public void onResponse(JsonObject result) {
                // The expected shape is {"data": {"company": {...}}}. The same company object
                // feeds all three tables and the header fields.
                if (result != null) {
                  JsonObject data = result.getAsJsonObject("data");
                  JsonObject company = data.getAsJsonObject("company");
                  fillTable(basicInfoTable, basicInfoUnit, company);
                  fillTable(publishTable, publishUnit, company);
                  fillTable(contactTable, contactUnit, company);
                  // 绑定公司信息
                  bindCompanyInfo(company);
                }
                // The dialog is dismissed whether or not a result came back.
                dismissLoadingDialog();
              }
            });
  }

  /**
   * 绑定公司数据
   */
  private void bindCompanyInfo(JsonObject json) {

    // Every field goes through getFieldText, so missing or blank values show as "--". Only incdate
    // goes through formatField and becomes a date.
    companyName.setText(getFieldText(json, "comcnname"));
    englishNameText.setText(getFieldText(json, "comenname"));
    chairmanText.setText(getFieldText(json, "chairman"));
    mainHolderText.setText(getFieldText(json, "mainholder"));
    nationText.setText(getFieldText(json, "nation_name"));
    timeText.setText(formatField(json, "incdate"));
    businessText.setText(getFieldText(json, "mbu"));
    introText.setText(getFieldText(json, "comintr"));
  }

  /**
   * 从Intent读取StockQuote变量值
   */
  private void readStockFromIntent() {
    // Leaves stockQuote null when the extra is absent; loadCompanyInfo checks for that.
    if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
      stockQuote = getIntent().getParcelableExtra("extra_stock");
    }
  }

  /**
   * 初始化ToolBar
   */
  private void initToolbar() {
    backButton = (ImageView) findViewById(R.id.action_back);
    titleView5 = (TextView) findViewById(R.id.action_title);
    titleView5.setText("公司简介");
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // Tab and company views are bound here too, so every view field is set before the async config
    // step uses it.
    initTabViews();
    initCompanyViews();
  }

  private void initCompanyViews() {
    companyName = (TextView) findViewById(R.id.company_name);
    englishNameText = (TextView) findViewById(R.id.company_english_name);
    chairmanText = (TextView) findViewById(R.id.company_chairman);
    timeText = (TextView) findViewById(R.id.company_time);
    mainHolderText = (TextView) findViewById(R.id.company_main_holder);
    nationText = (TextView) findViewById(R.id.company_nation);
    businessText = (ExpandableTextView) findViewById(R.id.company_business);
    introText = (ExpandableTextView) findViewById(R.id.company_intro);
  }

  private void initTabViews() {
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
   * Applies each optional template setting only when it is present. It always sets the font size
   * and fixed padding (0 between columns, 8 top and bottom), then colors the columns. Finally it
   * draws the template rows with no data, so the table has content before the response arrives. A
   * null unit leaves the table untouched.
   */
  public void setupTable(SNBTableView tableView, F10Unit f10Unit) {
    if (f10Unit == null) {
      return;
    }

    if (f10Unit.getHeader() != null) {
      tableView.setHeadNames(f10Unit.getHeader());
    }
    if (f10Unit.getWidth() != null) {
      tableView.setColumnsWidth(f10Unit.getWidth());
    }
    if (f10Unit.getAlign() != null) {
      tableView.setColumnsAlign(f10Unit.getAlign());
    }
    tableView.setFontSize(f10Unit.getTextsize());
    if (f10Unit.getTextstyle() != null) {
      tableView.setTextStyle(f10Unit.getTextstyle());
    }
    if (f10Unit.getSingleLine() != null) {
      tableView.setSingleLineConfig(f10Unit.getSingleLine());
    }

    tableView.setColumnPadding(0);
    tableView.setPaddingTopBottom(8);

    tableView.setColumnsBodyTextColor(buildColumnColors(f10Unit));

    fillTable(tableView, f10Unit, null);
  }

  /**
   * The column count comes from the first template row, so rowdata needs at least one row. Columns
   * 1 and 4 get the level-1 text color and the rest get level-3: with 6 columns, indices 1 and 4
   * are level-1 and 0, 2, 3 and 5 are level-3.
   */
  public int[] buildColumnColors(F10Unit conf) {
    int size = conf.getRowdata()[0].length;
    int[] color = new int[size];
    for (int i = 0; i < size; i++) {
      if (i == 1 || i == 4) {
        color[i] = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getTheme());
      } else {
        color[i] = ResourceUtils.getThemeColor(R.attr.attr_text_level3_color, getTheme());
      }
    }

    return color;
  }

  /**
   * Builds a fresh grid from the template without changing it. Literal cells are copied, and "*"
   * cells take the formatted json value: for example, "*incdate" with incdate 0 in data becomes
   * "--". A null unit or null rowdata leaves the table as it is.
   */
  public void fillTable(SNBTableView tableView, F10Unit conf, JsonObject data) {
    if (conf == null) {
      return;
    }
    String[][] stringData = conf.getRowdata();
    if (stringData == null) {
      return;
    }
    // The outer array is sized from the template. Each row is then replaced by one sized to its
    // own template row, so rows may differ in length.
    int[] dimensions = {stringData.length, stringData[0].length};
    String[][] fillData = (String[][]) Array.newInstance(String.class, dimensions);
    for (int i = 0; i < stringData.length; i++) {
      String[] rowData = stringData[i];
      String[] fillRow = new String[rowData.length];
      for (int j = 0; j < rowData.length; j++) {
        String fieldName = rowData[j];
        // cells starting with "*" are filled from the json field of that name
        if (fieldName.startsWith("*")) {
          fillRow[j] = formatField(data, fieldName.substring(1, fieldName.length()));
        } else {
          fillRow[j] = rowData[j];
        }
      }
      fillData[i] = fillRow;
    }

    tableView.setData(fillData);
    tableView.requestLayout();
    tableView.refresh();
  }

  /**
   * 处理冗余的从json里取值的逻辑，处理null
   */
  private String getFieldText(JsonObject json, String field) {
    String text = JsonParser2.getString(json, field, "--").trim().replaceAll("\\u3000", "");
    if (TextUtils.isEmpty(text)) {
      text = "--";
    }
    return text;
  }

  /**
   * 处理字段的特殊逻辑
   */
  private String formatField(JsonObject json, String field) {
    // The cleaned text is the default result; only the fields listed below are reformatted.
    String ft = getFieldText(json, field);
    switch (field) {
      case "lsdateipo":
      case "incdate":
        // Date fields hold epoch milliseconds. A missing or zero value yields "--"; otherwise the
        // date is shown as yyyy-MM-dd.
        Long time = JsonParser2.getLongOrZero(json, field);
        ft = time == null || time == 0 ? "--" : DateUtil.format(new Date(time), "yyyy-MM-dd");
        break;
      case "numtissh":
      case "nrfd":
        // These values must parse as doubles unless they are "--"; otherwise parseDouble throws
        // NumberFormatException.
        ft = !TextUtils.equals(ft, "--") ? NumberFormatter.formatMoney(Double.parseDouble(ft)) : ft;
        break;
      case "ispr":
        // ispr is shown with two fixed decimals, under the same numeric rule as above.
        ft = !TextUtils.equals(ft, "--") ? NumberFormatter.formatFixed(Double.parseDouble(ft), 2) : ft;
        break;
    }
    return ft;
  }

  /**
   * In night mode the night style is set in place of the base theme; otherwise the base class
   * chooses the theme.
   */
  @Override
  protected void applyTheme() {
    if (ThemeManager.getInstance().isNightMode()) {
      setTheme(R.style.SNB_Theme_Night);
    } else {
      super.applyTheme();
    }
  }
}
