/*
 * Shows a stock's shareholder screen: holder-count history, top ten circulating holders, top ten
 * holders, share capital changes and restricted-share unlock rows. onCreate reads the StockQuote
 * from the launching Intent, binds the views, shows a requesting dialog, then loadData starts four
 * independent requests whose callbacks fill their views or switch them to an empty state. Each
 * holder section keeps its own parsed model and selected-button index; its first response builds
 * the report-period switch buttons, and later clicks re-request one report by timestamp. The
 * loading dialog is dismissed only from the share-change callbacks.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.HSF10ShareHolderChange;
import com.sollenex.android.stock.model.HSF10ShareHolderModel;
import com.sollenex.android.stock.model.HSF10ShareHolderNumber;
import com.sollenex.android.stock.model.HSF10ShareHolderTimes;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.F10ShareHolderChangeView;
import com.sollenex.android.stock.view.F10ShareHolderNumberView;
import com.sollenex.android.stock.view.F10ShareHolderView;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.chart.util.ChartUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class F10ShareHolderDetailActivity extends BaseActivity
{
    private ImageView backButton;
    private TextView titleView7;
    /**
     * Quote whose symbol feeds every request; set by readIntentQuote and left null when the Intent
     * lacks "extra_stock".
     */
    private StockQuote stockQuote;
    private TabTitleView numberTitle, circulaTitle, top10Title;
    private F10ShareHolderNumberView numberView;
    private SNBTabSwitchButtonGroup circulaSwitchButtons, top10SwitchButtons;
    private F10ShareHolderView circulaView, top10View;
    private F10ShareHolderChangeView changeView;
    /**
     * Latest parsed response per section, replaced on every successful load; the switch listeners
     * read its times list to turn a button index into a report timestamp.
     */
    private HSF10ShareHolderModel circulaModel, top10Model;
    /**
     * Last clicked switch-button index per section, starting at 0; a click on the index already
     * stored here is ignored.
     */
    private int circulaIndex, top10Index;
    private CommonInfoListView restrictsList;
    private final String tag = F10ShareHolderDetailActivity.class.getSimpleName();

    /**
     * 启动该Activity
     *
     * @param context context
     * @param quote   stock
     */
    public static void start(Context context, StockQuote quote)
    {
        // The quote travels as a Parcelable under "extra_stock", the key readIntentQuote looks
        // for.
        Intent intent = new Intent(context, F10ShareHolderDetailActivity.class);
        intent.putExtra("extra_stock", quote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_f10_share_holder_detail);

        // The layout carries its own back button and title view, wired up in initViews.
        getSupportActionBar().hide();

        // The quote must be read before loadData, which passes its symbol to each request, and
        // initViews must run first because every callback writes into the view fields.
        readIntentQuote();

        initViews();

        showRequestingDialog();
        loadData();
    }

    private void loadData()
    {
        loadHolderNumbers();

        // the last one is default
        requestHolders(1, "type_circula", null, true, 0);
        // Type 0 goes with the top-ten section and 1 (above) with the circulating one; both start
        // with a null report timestamp and ask for switch buttons to be built from the returned
        // times list.
        requestHolders(0, "type_top10", null, true, 0);
        loadHolderChanges();
    }

    private void readIntentQuote()
    {
        if (null != getIntent() && getIntent().hasExtra("extra_stock"))
        {
            stockQuote = getIntent().getParcelableExtra("extra_stock");
        }
    }

    private void initViews()
    {
        backButton = findViewById(R.id.action_back);
        titleView7 = findViewById(R.id.action_title);
        titleView7.setText(ResourceUtils.getString(R.string.share_holder_title));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initChangeTitle();  // Change
        initRestrictViews(); // Restrict
        initNumberViews();  // Numbers
        initCirculaViews(); // Top 10 circulating
        initTop10Views();   // Top 10

        bindSwitchListeners();
    }

    private void bindSwitchListeners()
    {
        // Buttons are shown in reverse list order, so a button index maps back to list index
        // last_idx - index; with 4 reports, clicking button 1 requests list entry 3 - 1 = 2.
        circulaSwitchButtons.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String text, int index)
            {
                if (circulaIndex == index)
                {
                    return;
                }

                List<HSF10ShareHolderTimes> timesList = circulaModel.getTimesList();
                if (null != timesList)
                {
                    int last_idx = timesList.size() - 1;
                    HSF10ShareHolderTimes ssx = timesList.get(last_idx - index);
                    requestHolders(1, "type_circula", ssx.getReportTimestamp(), false, last_idx - index);
                }

                // The index is stored even when no request was sent because the times list was
                // missing.
                circulaIndex = index;
            }
        });

        top10SwitchButtons.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String text, int index)
            {
                if (top10Index == index)
                {
                    return;
                }

                List<HSF10ShareHolderTimes> list = top10Model.getTimesList();
                // Unlike the circulating listener, this one also skips empty lists and a negative
                // list index.
                if (null != list && list.size() > 0)
                {
                    int last_idx = list.size() - 1;
                    if (last_idx - index >= 0)
                    {
                        HSF10ShareHolderTimes ssx = list.get(last_idx - index);
                        requestHolders(0, "type_top10", ssx.getReportTimestamp(), false, last_idx - index);
                    }
                }

                top10Index = index;
            }
        });
    }

    private void initChangeTitle()
    {
        TabTitleView changeTitle = findViewById(R.id.shareholder_change_title);
        changeTitle.setData("股本变动", "", false, null);
        changeView = findViewById(R.id.shareholder_changeview);
    }

    private void initTop10Views()
    {
        top10Title = findViewById(R.id.shareholder_top10_title);
        top10SwitchButtons = findViewById(R.id.shareholder_top10_switchbtns);

        top10Title.setData("十大股东", "", false, null);
        top10View = findViewById(R.id.shareholder_top10_view);
    }

    private void initNumberViews()
    {
        numberTitle = findViewById(R.id.shareholder_number_title);
        numberView = findViewById(R.id.shareholder_number);

        numberTitle.setData("股东人数", "", false, null);
    }

    private void initCirculaViews()
    {
        circulaTitle = findViewById(R.id.shareholder_circula_title);
        circulaSwitchButtons = findViewById(R.id.shareholder_circula_switchbtns);

        circulaTitle.setData("十大流通股东", "", false, null);

        circulaView = findViewById(R.id.shareholder_circula_view);
    }

    private void initRestrictViews()
    {
        TabTitleView restrictTitle = findViewById(R.id.restricts_title);
        restrictsList = findViewById(R.id.info_list);

        restrictTitle.setData("限售解禁", "", false, null);
    }

    /**
     * Rebuilds the switch buttons of the section named by identifier from the model's report
     * times.
     */
    private void fillSwitchButtons(HSF10ShareHolderModel model, String identifier)
    {
        SNBTabSwitchButtonGroup buttons = null;
        if (TextUtils.equals(identifier, "type_circula"))
        {
            buttons = circulaSwitchButtons;
        } else if (TextUtils.equals(identifier, "type_top10"))
        {
            buttons = top10SwitchButtons;
        }

        List<HSF10ShareHolderTimes> list = model.getTimesList();
        if (null != list)
        {
            // report names in reverse order, newest last
            String[] sussx = new String[list.size()];
            // Fills names back to front: a list [A, B, C] gives buttons [C, B, A], so list[0] ends
            // up on the last button.
            for (int i = 0; i < list.size(); ++i)
            {
                HSF10ShareHolderTimes at = list.get(i);
                String xxx = at.getReportName();
                sussx[list.size() - 1 - i] = xxx;
            }

            // 调整buttons的宽度
            if (sussx.length < 4)
            {
                // Fewer than four reports narrow the group to 100dp per button, e.g. three reports
                // give 300dp converted to pixels; four or more keep the layout width.
                ViewGroup.LayoutParams params = buttons.getLayoutParams();
                params.width = (int) (sussx.length * ChartUtils.dpToPx(F10ShareHolderDetailActivity.this, 100.0F));
                buttons.setLayoutParams(params);
            }

            // The second argument is the last button position, whose label came from list[0].
            buttons.buildButtons(sussx, list.size() - 1);
        }
    }

    /**
     * Fetches one holder list for a section; identifier picks which model and view receive the
     * result, and shouldFillSwitch is true only for the initial load, so period clicks change
     * content without rebuilding the buttons.
     */
    private void requestHolders(Integer type, final String identifier, Long reportTimeStamp,
                                final boolean shouldFillSwitch, final int selIdx)
    {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getShareHolders(stockQuote.symbol, type, reportTimeStamp, new HostBoundRequest<JsonObject>(this)
        {
            @Override
            public void onError(SNBFClientException exception)
            {
                // A failed request puts only the matching section into its empty state.
                showLoadError(identifier);
            }

            @Override
            public void onResponse(JsonObject jsonObject)
            {
                // A null body or missing "data" object returns without touching the view, so it
                // keeps whatever it showed before.
                if (null == jsonObject)
                {
                    return;
                }

                JsonObject dataObject = jsonObject.getAsJsonObject("data");
                if (null == dataObject)
                {
                    return;
                }

                Type type = new TypeToken<HSF10ShareHolderModel>() {
                }.getType();

                // The "data" object is parsed into a fresh model that replaces the stored one; an
                // identifier other than the two known ones is ignored.
                if (TextUtils.equals(identifier, "type_circula"))
                {
                    circulaModel = GsonUtil.getGson().fromJson(dataObject.toString(), type);
                    if (shouldFillSwitch)
                    {
                        fillSwitchButtons(circulaModel, identifier);
                    }
                    circulaView.setModel(circulaModel, "type_circula", false);
                } else if (TextUtils.equals(identifier, "type_top10"))
                {
                    top10Model = GsonUtil.getGson().fromJson(dataObject.toString(), type);
                    if (shouldFillSwitch)
                    {
                        fillSwitchButtons(top10Model, identifier);
                    }
                    top10View.setModel(top10Model, "type_top10", false);
                }
            }
        });
    }

    /**
     * Loads the holder-count history; with no quote or an empty symbol it returns before any
     * request and the number view is left as laid out.
     */
    private void loadHolderNumbers()
    {
        if (null == stockQuote || TextUtils.isEmpty(stockQuote.symbol))
        {
            return;
        }

        // The quote's type is converted to a market type string that this endpoint takes alongside
        // the symbol.
        String symbolType = PriceFormatter.toMarketType(stockQuote.type);
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getShareHolderNumbers(stockQuote.symbol, symbolType,
                new HostBoundRequest<JsonObject>(this)
                {
                    @Override
                    public void onError(SNBFClientException exception)
                    {
                        // 加载失败了，也显示"没有数据"
                        numberView.setEmptyState(false, true);
                    }

                    @Override
                    public void onResponse(JsonObject jsonObject)
                    {
                        // A null body, an empty "{}" object, a missing "data" object and a missing
                        // or empty "items" array all end in the same empty state that a failed
                        // request shows.
                        if (null == jsonObject || TextUtils.equals(jsonObject.toString(), "{}"))
                        {
                            numberView.setEmptyState(false, true);
                            return;
                        }

                        JsonObject dataObject = jsonObject.getAsJsonObject("data");
                        if (null == dataObject)
                        {
                            numberView.setEmptyState(false, true);
                            return;
                        }
                        JsonArray array = dataObject.getAsJsonArray("items");

                        if (null == array || array.size() <= 0)
                        {
                            numberView.setEmptyState(false, true);
                            return;
                        }

                        // Each element of "items" becomes an HSF10ShareHolderNumber, handed to the
                        // view as one list.
                        Type type = new TypeToken<List<HSF10ShareHolderNumber>>() {
                        }.getType();
                        List<HSF10ShareHolderNumber> list = GsonUtil.getGson().fromJson(array.toString(), type);
                        numberView.setData(list);
                    }
                });
    }

    /**
     * One response feeds both the share-change view and the restricted-unlock list, and every
     * error and response path ends by dismissing the requesting dialog shown in onCreate.
     */
    private void loadHolderChanges()
    {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getShareHolderChanges(stockQuote.symbol, new HostBoundRequest<HSF10ShareHolderChange>(this)
        {
            @Override
            public void onError(SNBFClientException exception)
            {
                dismissLoadingDialog();

                changeView.setEmptyState(false, true);
            }

            @Override
            public void onResponse(HSF10ShareHolderChange holderChange)
            {
                if (null != holderChange)
                {

                    // A non-empty change list is shown with its title; an empty one just hides the
                    // title rather than showing the empty state.
                    if (null != holderChange.changeItemList && holderChange.changeItemList.size() > 0)
                    {
                        changeView.setData(holderChange.changeItemList);
                        changeView.setTitleIsShow(true);
                    } else
                    {
                        changeView.setTitleIsShow(false);
                    }

                    // The restricted list is filled only when items exist; otherwise it stays as
                    // laid out.
                    if (null != holderChange.restrictsItemList && holderChange.restrictsItemList.size() > 0)
                    {
                        restrictsList.setData(buildRestrictRows(holderChange.restrictsItemList));
                    }

                } else
                {
                    // A null response gets the same empty state as a failed request.
                    changeView.setEmptyState(false, true);
                }

                dismissLoadingDialog();
            }
        });
    }

    /**
     * Builds one four-cell row per restricted item: unlock date, share count, ratio and type, with
     * "--" in any cell whose field is null.
     */
    private CharSequence[][] buildRestrictRows(List<HSF10ShareHolderChange.ShareHolderRestrictsItem> itemList)
    {
        CharSequence[][] table_data = new CharSequence[itemList.size()][];
        for (int i = 0; i < itemList.size(); ++i)
        {
            HSF10ShareHolderChange.ShareHolderRestrictsItem restrictsItem = itemList.get(i);
            CharSequence[] restricts_row_cells = new CharSequence[4];

            for (int j = 0; j < 4; ++j)
            {
                if (j == 0)
                {
                    // ftTime is read as epoch milliseconds, as java.util.Date expects, and shown
                    // as yyyy-MM-dd.
                    CharSequence date_text = restrictsItem.ftTime == null ? "--" : DateUtil.format(new Date(restrictsItem.ftTime.longValue()), "yyyy-MM-dd");
                    restricts_row_cells[j] = date_text;
                } else if (j == 1)
                {
                    CharSequence restrict_number = restrictsItem.ftNums == null ? "--" :
                            NumberFormatter.formatAmount(restrictsItem.ftNums);
                    restricts_row_cells[j] = restrict_number;
                } else if (j == 2)
                {
                    CharSequence restrict_ratio = restrictsItem.ftRatio == null ? "--" :
                            NumberFormatter.formatPercentZeroAsDefault(restrictsItem.ftRatio.doubleValue(), 2);
                    restricts_row_cells[j] = restrict_ratio;
                } else if (j == 3)
                {
                    CharSequence restrict_type = restrictsItem.ftType == null ? "--" : restrictsItem.ftType;
                    restricts_row_cells[j] = restrict_type;
                }
            }

            table_data[i] = restricts_row_cells;
        }

        return table_data;
    }

    private void showLoadError(String identifier)
    {
        if (TextUtils.equals(identifier, "type_circula"))
        {
            circulaView.setEmptyState(false, true);
        } else if (TextUtils.equals(identifier, "type_top10"))
        {
            top10View.setEmptyState(false, true);
        }
    }

    @Override
    protected void applyTheme()
    {
        // In night mode the night style is set in place of the base class theme.
        if (!ThemeManager.getInstance().isNightMode())
        {
            super.applyTheme();
        } else
        {
            setTheme(R.style.SNB_Theme_Night);
        }
    }
}
