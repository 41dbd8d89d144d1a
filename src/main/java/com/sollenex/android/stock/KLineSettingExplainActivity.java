/*
 * Shows the explanation for one chart indicator and, for the eleven types that have setting lists
 * in AlgorithmSettings, rows that edit each parameter with a number and a switch. The intent extra
 * picks the type, and that type drives every string switch below. onCreate fills the text and
 * binds the rows, and the adapter's change callback copies row values into the shared detailBean.
 * Leaving through the back area or onPause calls saveSettings, which reads the rows again, wraps
 * them as one AlgorithmData record and hands it to uploadSettings. The restore text swaps in a
 * fresh default sub-bean and mutes the callback while the list refreshes.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.KlineSettingAdapter;
import com.sollenex.android.stock.model.AlgorithmData;
import com.sollenex.android.stock.view.DynamicNumberSettingView;
import com.sollenex.android.stock.view.ScrollListView;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * key-value模式的指标设置项的解释界面
 */

public class KLineSettingExplainActivity extends BaseActivity {

    /**
     * Display type taken from the intent extra. Every type switch compares it as an exact string,
     * so the Chinese keys for volume and amount must match character for character. A value
     * outside the switches gets no settings rows, and outside showIndicatorExplain it gets no text
     * either.
     */
    private String indicatorType;
    /**
     * Views of the explanation layout. showIndicatorExplain writes into most of them.
     * turnToDefaultText is also the restore-defaults button: its colour shows whether the current
     * sub-bean's string form matches that of a newly constructed default.
     */
    private TextView introTextView, useDetailText, turnToDefaultText,
            titleText, useLabelText, useDetailLabelText;

    /**
     * Back area drawn by the layout itself, because onCreate hides the support action bar; a tap
     * on it saves and then finishes.
     */
    private RelativeLayout actionBackView;

    /**
     * The save methods read this list's attached row views directly. Each row must be a
     * LinearLayout whose first child is a DynamicNumberSettingView, and rows must come in the same
     * order as the bean fields they feed.
     */
    private ScrollListView listView;
    /**
     * Created in onCreate but attached to listView only when loadIndicatorData finds a settings
     * list for the current type.
     */
    private KlineSettingAdapter adapter;
    /**
     * Formula section. showIndicatorExplain makes it visible for the holdings, valuation and
     * total-market-value types.
     */
    private LinearLayout useItemsLayout;
    /**
     * Usage section; of all the cases, only the total market value type hides it.
     */
    private LinearLayout useLayout;

    /**
     * The entries here are built by saveSettings, and uploadSettings posts the whole list.
     */
    private ArrayList<AlgorithmData> settingsList = new ArrayList<>();
    /**
     * Shared settings object from AlgorithmSettings, null until loadIndicatorData assigns it. The
     * save methods change its per-indicator sub-beans in place and hand it back through setDetail,
     * and the restore handler replaces one sub-bean with a newly constructed one. Every save and
     * comparison dereferences it, so nothing may run before loadIndicatorData.
     */
    private AlgorithmDetailBean detailBean;

    /**
     * 恢复默认时 notifyDataSetChanged 会触发监听回调，用此字段忽略这次回调
     */
    boolean adapterListenerEnabled = true;

    /**
     * Builds the screen in a fixed order. Views are looked up before showIndicatorExplain and
     * loadIndicatorData use them, and the change listener is registered last, after the adapter
     * already holds its data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies its own back area and title, which are looked up below, so the
        // support action bar is hidden.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_kline_setting_explain);
        // Only turns on edge swipe-back; it uses none of the views found later.
        initViews();

        Intent intent = getIntent();
        // A Java switch on a null String throws NullPointerException, so showIndicatorExplain,
        // loadIndicatorData and the later saves all require this extra to be present.
        indicatorType = intent.getStringExtra("extra_kline_indicator_type");

        actionBackView = (RelativeLayout) findViewById(R.id.algorithm_about_action_back);
        titleText = (TextView) findViewById(R.id.algorithm_about_action_bar_title);
        turnToDefaultText = (TextView) findViewById(R.id.algorithm_about_turn_to_default);
        // Both views get the same kind of listener, which tells them apart by view id.
        bindClickListeners(actionBackView);
        bindClickListeners(turnToDefaultText);

        listView = (ScrollListView) findViewById(R.id.explain_items_list_view);
        // Rows are drawn with no divider between them.
        listView.setDivider(null);
        // Still detached here. loadIndicatorData calls setData and setAdapter, or leaves it
        // detached when the type has no settings list.
        adapter = new KlineSettingAdapter(this);

        useItemsLayout = (LinearLayout) findViewById(R.id.ll_algorithm_items_use);
        useLabelText = (TextView) findViewById(R.id.algorithm_items_use);
        useDetailLabelText = (TextView) findViewById(R.id.algorithm_items_use_detail);
        introTextView = (TextView) findViewById(R.id.explain_items_introduce_detail);
        useLayout = (LinearLayout) findViewById(R.id.ll_explain_items_use);
        useDetailText = (TextView) findViewById(R.id.explain_items_use_detail);

        // Needs titleText, introTextView, useDetailText and the formula views, all found above.
        showIndicatorExplain(indicatorType);
        // Must run after the adapter is created at the start of onCreate and before any save,
        // because it assigns detailBean and attaches the rows.
        loadIndicatorData();

        // Fires whenever a row changes. It copies the attached rows into detailBean and recolours
        // the restore text, but it never uploads; upload happens only inside saveSettings.
        adapter.setOnSettingChangeListener(new KlineSettingAdapter.OnSettingChangeListener() {
            @Override
            public void onSettingChanged() {
                // While false, neither detailBean nor the restore colour is touched, so the
                // refresh that follows a restore cannot overwrite the new defaults with rows that
                // are being rebound.
                if (!adapterListenerEnabled) {
                    return;
                }
                // Each case reads the rows into detailBean, then compares the toString of that
                // indicator's sub-bean with a new instance, the same kind of instance the restore
                // handler installs. Equal strings give the theme's default colour, and different
                // strings give blue. A type with no case does nothing, and such types never get an
                // attached adapter anyway.
                switch (indicatorType) {
                    case "MA":
                        // Acts only when exactly seven rows are attached; otherwise the comparison
                        // below sees whatever the bean held before.
                        saveMaSettings();
                        // A newly constructed MaBean is the reference for the default state.
                        AlgorithmDetailBean.MaBean maBean = new AlgorithmDetailBean.MaBean();
                        // toString is called on getMaBean(), so that sub-bean must not be null
                        // here. TextUtils.equals also treats two null strings as equal.
                        if (TextUtils.equals(detailBean.getMaBean().toString(), maBean.toString())) {
                            // Match: the restore text gets the theme attribute colour, the same
                            // one the restore handler sets after restoring.
                            turnToDefaultText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_turn_to_default,
                                    KLineSettingExplainActivity.this));
                        } else {
                            // Mismatch: the restore text turns blue.
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    // Volume case; saveVolumeSettings acts only with exactly two attached rows.
                    case "成交量":
                        saveVolumeSettings();
                        AlgorithmDetailBean.VolumeBean volumeBean = new AlgorithmDetailBean.VolumeBean();
                        if (TextUtils.equals(detailBean.getVolumeBean().toString(), volumeBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_turn_to_default,
                                    KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    // Amount case, also two rows.
                    case "成交额":
                        saveAmountSettings();
                        AlgorithmDetailBean.AmountBean amountBean = new AlgorithmDetailBean.AmountBean();
                        if (TextUtils.equals(detailBean.getAmountBean().toString(), amountBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_turn_to_default,
                                    KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    // MACD case, three rows.
                    case "MACD":
                        saveMacdSettings();
                        AlgorithmDetailBean.MacdBean macdBean = new AlgorithmDetailBean.MacdBean();
                        if (TextUtils.equals(detailBean.getMacdBean().toString(), macdBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_turn_to_default,
                                    KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    // KDJ case, three rows.
                    case "KDJ":
                        saveKdjSettings();
                        AlgorithmDetailBean.KdjBean kdjBean = new AlgorithmDetailBean.KdjBean();
                        if (TextUtils.equals(detailBean.getKdjBean().toString(), kdjBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_turn_to_default,
                                    KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    // BOLL case, two rows.
                    case "BOLL":
                        saveBollSettings();
                        AlgorithmDetailBean.BollBean bollBean = new AlgorithmDetailBean.BollBean();
                        if (TextUtils.equals(detailBean.getBollBean().toString(), bollBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_turn_to_default,
                                    KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    // BIAS case, three rows.
                    case "BIAS":
                        saveBiasSettings();
                        AlgorithmDetailBean.BiasBean biasBean = new AlgorithmDetailBean.BiasBean();
                        if (TextUtils.equals(detailBean.getBiasBean().toString(), biasBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_turn_to_default,
                                    KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    // CCI case, a single row.
                    case "CCI":
                        saveCciSettings();
                        AlgorithmDetailBean.CciBean cciBean = new AlgorithmDetailBean.CciBean();
                        if (TextUtils.equals(detailBean.getCciBean().toString(), cciBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_turn_to_default,
                                    KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    // PSY case, two rows.
                    case "PSY":
                        savePsySettings();
                        AlgorithmDetailBean.PsyBean psyBean = new AlgorithmDetailBean.PsyBean();
                        if (TextUtils.equals(detailBean.getPsyBean().toString(), psyBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_turn_to_default,
                                    KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    // RSI case, three rows.
                    case "RSI":
                        saveRsiSettings();
                        AlgorithmDetailBean.RsiBean rsiBean = new AlgorithmDetailBean.RsiBean();
                        if (TextUtils.equals(detailBean.getRsiBean().toString(), rsiBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_turn_to_default,
                                    KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                    // WR case, two rows.
                    case "WR":
                        saveWrSettings();
                        AlgorithmDetailBean.WrBean wrBean = new AlgorithmDetailBean.WrBean();
                        if (TextUtils.equals(detailBean.getWrBean().toString(), wrBean.toString())) {
                            turnToDefaultText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_turn_to_default,
                                    KLineSettingExplainActivity.this));
                        } else {
                            turnToDefaultText.setTextColor(ContextCompat.getColor(KLineSettingExplainActivity.this, R.color.blu_level3));
                        }
                        break;
                }
            }
        });

    }


    /**
     * Attaches one click listener that dispatches on the clicked view's id, so the same method
     * serves the back area and the restore text. A view with any other id would be ignored.
     */
    private void bindClickListeners(final View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.algorithm_about_action_back:
                        // Reads the rows, stores the values and posts them before the activity
                        // closes.
                        saveSettings();
                        finish();//返回上一级界面
                        break;
                    case R.id.algorithm_about_turn_to_default:
                        // Set before the bean is replaced and the list refreshed, so the adapter
                        // is already in restore mode when it rebinds.
                        adapter.setRestoreMode(true);
                        // Stays empty for a type outside the switch. In that case no bean is
                        // replaced and the event carries an empty name, but loadIndicatorData
                        // hides this text for such types.
                        String indicator = "";
                        // Maps the display type to the lowercase key that the save methods also
                        // use as the bean type and record type. Only this indicator's sub-bean is
                        // replaced; the other indicators' settings in detailBean are left as they
                        // were.
                        switch (indicatorType) {
                            case "成交量":
                                indicator = "volume";
                                // Replaces the sub-bean with a newly constructed one, the same
                                // default the colour check in the change listener compares
                                // against.
                                detailBean.setVolumeBean(new AlgorithmDetailBean.VolumeBean());
                                break;
                            case "成交额":
                                indicator = "amount";
                                detailBean.setAmountBean(new AlgorithmDetailBean.AmountBean());
                                break;
                            case "MACD":
                                indicator = "macd";
                                detailBean.setMacdBean(new AlgorithmDetailBean.MacdBean());
                                break;
                            case "KDJ":
                                indicator = "kdj";
                                detailBean.setKdjBean(new AlgorithmDetailBean.KdjBean());
                                break;
                            case "BOLL":
                                indicator = "boll";
                                detailBean.setBollBean(new AlgorithmDetailBean.BollBean());
                                break;
                            case "MA":
                                indicator = "ma";
                                detailBean.setMaBean(new AlgorithmDetailBean.MaBean());
                                break;
                            case "BIAS":
                                indicator = "bias";
                                detailBean.setBiasBean(new AlgorithmDetailBean.BiasBean());
                                break;
                            case "CCI":
                                indicator = "cci";
                                detailBean.setCciBean(new AlgorithmDetailBean.CciBean());
                                break;
                            case "PSY":
                                indicator = "psy";
                                detailBean.setPsyBean(new AlgorithmDetailBean.PsyBean());
                                break;
                            case "RSI":
                                indicator = "rsi";
                                detailBean.setRsiBean(new AlgorithmDetailBean.RsiBean());
                                break;
                            case "WR":
                                indicator = "wr";
                                detailBean.setWrBean(new AlgorithmDetailBean.WrBean());
                                break;
                        }
                        // Analytics event carrying the lowercase indicator key and the user id as
                        // a string.
                        TrackEvent te = new TrackEvent(1609, 3);
                        te.addProperty("name", indicator);
                        te.addProperty("uid", String.valueOf(UserSession.getInstance().getUserId()));
                        EventTracker.track(te);

                        //更新数据源
                        AlgorithmSettings.getInstance().setDetail(detailBean);

                        //通知adapter更新数据
                        adapterListenerEnabled = false;// 先禁止listener，忽略这次刷新触发的回调
                        // Asks the list to rebind its rows. The listener is already off, so a
                        // callback raised by this refresh neither reads rows back into the bean
                        // nor recolours the text.
                        adapter.notifyDataSetChanged();

                        // 等界面刷新完成后再恢复监听
                        listView.post(new Runnable() {
                            // Posted to the list's message queue rather than run at once, so the
                            // flag stays false until the main thread has handled the work already
                            // queued.
                            @Override
                            public void run() {
                                // From here on, row edits again reach detailBean and the restore
                                // colour.
                                adapterListenerEnabled = true;
                            }
                        });

                        // The sub-bean was just replaced by a fresh default, so the default colour
                        // is set directly instead of being compared.
                        turnToDefaultText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_turn_to_default,
                                KLineSettingExplainActivity.this));
                        break;
                }
            }
        });
    }

    /**
     * 保存当前指标的设置并上传
     */
    private void saveSettings() {
        // A new list on every call, so the upload carries exactly one record for the current type.
        // For a type outside the switch the list stays empty and nothing is uploaded.
        settingsList = new ArrayList<>();
        // Every case follows the same order: read the rows into detailBean, build
        // name/value/switch entries from the bean, add the record and upload. The entries come
        // from the bean, not from the views, so if the save method's row-count check fails the
        // values the bean already held are uploaded.
        switch (indicatorType) {
            case "MA":
                // Must run first, so the entries below reflect what the rows show now.
                saveMaSettings();
                // One record for MA, stamped with the current time in milliseconds.
                AlgorithmData algorithmData = new AlgorithmData();
                algorithmData.setUpdate_time(System.currentTimeMillis());
                // The type key ma matches the one saveMaSettings writes into the sub-bean.
                algorithmData.setType("ma");
                // Seven entries, ma1 to ma7, in row order. Each takes its value and on/off from
                // the matching MaBean field; the save methods write on/off as 1 for on and 0 for
                // off.
                ArrayList<AlgorithmData.SettingsBean> settingsBeanArrayList = new ArrayList<>();

                AlgorithmData.SettingsBean settingsBean1 = new AlgorithmData.SettingsBean();
                settingsBean1.setName("ma1");
                settingsBean1.setValue(detailBean.getMaBean().getMa1().getValue());
                settingsBean1.setOn_off(detailBean.getMaBean().getMa1().getOnOff());
                settingsBeanArrayList.add(settingsBean1);

                AlgorithmData.SettingsBean settingsBean2 = new AlgorithmData.SettingsBean();
                settingsBean2.setName("ma2");
                settingsBean2.setValue(detailBean.getMaBean().getMa2().getValue());
                settingsBean2.setOn_off(detailBean.getMaBean().getMa2().getOnOff());
                settingsBeanArrayList.add(settingsBean2);

                AlgorithmData.SettingsBean settingsBean3 = new AlgorithmData.SettingsBean();
                settingsBean3.setName("ma3");
                settingsBean3.setValue(detailBean.getMaBean().getMa3().getValue());
                settingsBean3.setOn_off(detailBean.getMaBean().getMa3().getOnOff());
                settingsBeanArrayList.add(settingsBean3);

                AlgorithmData.SettingsBean settingsBean4 = new AlgorithmData.SettingsBean();
                settingsBean4.setName("ma4");
                settingsBean4.setValue(detailBean.getMaBean().getMa4().getValue());
                settingsBean4.setOn_off(detailBean.getMaBean().getMa4().getOnOff());
                settingsBeanArrayList.add(settingsBean4);

                AlgorithmData.SettingsBean settingsBean5 = new AlgorithmData.SettingsBean();
                settingsBean5.setName("ma5");
                settingsBean5.setValue(detailBean.getMaBean().getMa5().getValue());
                settingsBean5.setOn_off(detailBean.getMaBean().getMa5().getOnOff());
                settingsBeanArrayList.add(settingsBean5);

                AlgorithmData.SettingsBean settingsBean6 = new AlgorithmData.SettingsBean();
                settingsBean6.setName("ma6");
                settingsBean6.setValue(detailBean.getMaBean().getMa6().getValue());
                settingsBean6.setOn_off(detailBean.getMaBean().getMa6().getOnOff());
                settingsBeanArrayList.add(settingsBean6);

                AlgorithmData.SettingsBean settingsBean7 = new AlgorithmData.SettingsBean();
                settingsBean7.setName("ma7");
                settingsBean7.setValue(detailBean.getMaBean().getMa7().getValue());
                settingsBean7.setOn_off(detailBean.getMaBean().getMa7().getOnOff());
                settingsBeanArrayList.add(settingsBean7);

                // Attaches the entries and adds the record to settingsList, which uploadSettings
                // posts in full.
                algorithmData.setSettings(settingsBeanArrayList);
                this.settingsList.add(algorithmData);

                // Stores locally, recalculates and posts to the server; see uploadSettings.
                uploadSettings();

                break;
            // Volume: two entries, v1 and v2, from getV1() and getV2().
            case "成交量":
                saveVolumeSettings();
                AlgorithmData algorithmData1 = new AlgorithmData();
                algorithmData1.setUpdate_time(System.currentTimeMillis());
                algorithmData1.setType("volume");
                ArrayList<AlgorithmData.SettingsBean> settingsBeanArrayList1 = new ArrayList<>();

                AlgorithmData.SettingsBean settingsBean11 = new AlgorithmData.SettingsBean();
                settingsBean11.setName("v1");
                settingsBean11.setValue(detailBean.getVolumeBean().getV1().getValue());
                settingsBean11.setOn_off(detailBean.getVolumeBean().getV1().getOnOff());
                settingsBeanArrayList1.add(settingsBean11);

                AlgorithmData.SettingsBean settingsBean12 = new AlgorithmData.SettingsBean();
                settingsBean12.setName("v2");
                settingsBean12.setValue(detailBean.getVolumeBean().getV2().getValue());
                settingsBean12.setOn_off(detailBean.getVolumeBean().getV2().getOnOff());
                settingsBeanArrayList1.add(settingsBean12);

                algorithmData1.setSettings(settingsBeanArrayList1);
                this.settingsList.add(algorithmData1);

                uploadSettings();
                break;
            // Amount: two entries, a1 and a2, from getA1() and getA2().
            case "成交额":
                saveAmountSettings();
                AlgorithmData algorithmData2 = new AlgorithmData();
                algorithmData2.setUpdate_time(System.currentTimeMillis());
                algorithmData2.setType("amount");
                ArrayList<AlgorithmData.SettingsBean> settingsBeanArrayList2 = new ArrayList<>();

                AlgorithmData.SettingsBean settingsBean21 = new AlgorithmData.SettingsBean();
                settingsBean21.setName("a1");
                settingsBean21.setValue(detailBean.getAmountBean().getA1().getValue());
                settingsBean21.setOn_off(detailBean.getAmountBean().getA1().getOnOff());
                settingsBeanArrayList2.add(settingsBean21);

                AlgorithmData.SettingsBean settingsBean22 = new AlgorithmData.SettingsBean();
                settingsBean22.setName("a2");
                settingsBean22.setValue(detailBean.getAmountBean().getA2().getValue());
                settingsBean22.setOn_off(detailBean.getAmountBean().getA2().getOnOff());
                settingsBeanArrayList2.add(settingsBean22);

                algorithmData2.setSettings(settingsBeanArrayList2);
                this.settingsList.add(algorithmData2);

                uploadSettings();
                break;
            // MACD: three entries named s, l and m, from getS(), getL() and getM() in that order.
            case "MACD":
                saveMacdSettings();
                AlgorithmData algorithmData3 = new AlgorithmData();
                algorithmData3.setUpdate_time(System.currentTimeMillis());
                algorithmData3.setType("macd");
                ArrayList<AlgorithmData.SettingsBean> settingsBeanArrayList3 = new ArrayList<>();

                AlgorithmData.SettingsBean settingsBean31 = new AlgorithmData.SettingsBean();
                settingsBean31.setName("s");
                settingsBean31.setValue(detailBean.getMacdBean().getS().getValue());
                settingsBean31.setOn_off(detailBean.getMacdBean().getS().getOnOff());
                settingsBeanArrayList3.add(settingsBean31);

                AlgorithmData.SettingsBean settingsBean32 = new AlgorithmData.SettingsBean();
                settingsBean32.setName("l");
                settingsBean32.setValue(detailBean.getMacdBean().getL().getValue());
                settingsBean32.setOn_off(detailBean.getMacdBean().getL().getOnOff());
                settingsBeanArrayList3.add(settingsBean32);

                AlgorithmData.SettingsBean settingsBean33 = new AlgorithmData.SettingsBean();
                settingsBean33.setName("m");
                settingsBean33.setValue(detailBean.getMacdBean().getM().getValue());
                settingsBean33.setOn_off(detailBean.getMacdBean().getM().getOnOff());
                settingsBeanArrayList3.add(settingsBean33);

                algorithmData3.setSettings(settingsBeanArrayList3);
                this.settingsList.add(algorithmData3);

                uploadSettings();
                break;
            // KDJ: entries n, m1 and m2.
            case "KDJ":
                saveKdjSettings();
                AlgorithmData algorithmData4 = new AlgorithmData();
                algorithmData4.setUpdate_time(System.currentTimeMillis());
                algorithmData4.setType("kdj");
                ArrayList<AlgorithmData.SettingsBean> settingsBeanArrayList4 = new ArrayList<>();

                AlgorithmData.SettingsBean settingsBean41 = new AlgorithmData.SettingsBean();
                settingsBean41.setName("n");
                settingsBean41.setValue(detailBean.getKdjBean().getN().getValue());
                settingsBean41.setOn_off(detailBean.getKdjBean().getN().getOnOff());
                settingsBeanArrayList4.add(settingsBean41);

                AlgorithmData.SettingsBean settingsBean42 = new AlgorithmData.SettingsBean();
                settingsBean42.setName("m1");
                settingsBean42.setValue(detailBean.getKdjBean().getM1().getValue());
                settingsBean42.setOn_off(detailBean.getKdjBean().getM1().getOnOff());
                settingsBeanArrayList4.add(settingsBean42);

                AlgorithmData.SettingsBean settingsBean43 = new AlgorithmData.SettingsBean();
                settingsBean43.setName("m2");
                settingsBean43.setValue(detailBean.getKdjBean().getM2().getValue());
                settingsBean43.setOn_off(detailBean.getKdjBean().getM2().getOnOff());
                settingsBeanArrayList4.add(settingsBean43);

                algorithmData4.setSettings(settingsBeanArrayList4);
                this.settingsList.add(algorithmData4);

                uploadSettings();
                break;
            // BOLL: entries n and k. The name n is also used by KDJ; the record's type field (boll
            // or kdj) keeps the two apart.
            case "BOLL":
                saveBollSettings();
                AlgorithmData algorithmData5 = new AlgorithmData();
                algorithmData5.setUpdate_time(System.currentTimeMillis());
                algorithmData5.setType("boll");
                ArrayList<AlgorithmData.SettingsBean> settingsBeanArrayList5 = new ArrayList<>();

                AlgorithmData.SettingsBean settingsBean51 = new AlgorithmData.SettingsBean();
                settingsBean51.setName("n");
                settingsBean51.setValue(detailBean.getBollBean().getN().getValue());
                settingsBean51.setOn_off(detailBean.getBollBean().getN().getOnOff());
                settingsBeanArrayList5.add(settingsBean51);

                AlgorithmData.SettingsBean settingsBean52 = new AlgorithmData.SettingsBean();
                settingsBean52.setName("k");
                settingsBean52.setValue(detailBean.getBollBean().getK().getValue());
                settingsBean52.setOn_off(detailBean.getBollBean().getK().getOnOff());
                settingsBeanArrayList5.add(settingsBean52);

                algorithmData5.setSettings(settingsBeanArrayList5);
                this.settingsList.add(algorithmData5);

                uploadSettings();
                break;
            // BIAS: entries b1, b2 and b3.
            case "BIAS":
                saveBiasSettings();
                AlgorithmData algorithmData6 = new AlgorithmData();
                algorithmData6.setUpdate_time(System.currentTimeMillis());
                algorithmData6.setType("bias");
                ArrayList<AlgorithmData.SettingsBean> settingsBeanArrayList6 = new ArrayList<>();

                AlgorithmData.SettingsBean settingsBean61 = new AlgorithmData.SettingsBean();
                settingsBean61.setName("b1");
                settingsBean61.setValue(detailBean.getBiasBean().getB1().getValue());
                settingsBean61.setOn_off(detailBean.getBiasBean().getB1().getOnOff());
                settingsBeanArrayList6.add(settingsBean61);

                AlgorithmData.SettingsBean settingsBean62 = new AlgorithmData.SettingsBean();
                settingsBean62.setName("b2");
                settingsBean62.setValue(detailBean.getBiasBean().getB2().getValue());
                settingsBean62.setOn_off(detailBean.getBiasBean().getB2().getOnOff());
                settingsBeanArrayList6.add(settingsBean62);

                AlgorithmData.SettingsBean settingsBean63 = new AlgorithmData.SettingsBean();
                settingsBean63.setName("b3");
                settingsBean63.setValue(detailBean.getBiasBean().getB3().getValue());
                settingsBean63.setOn_off(detailBean.getBiasBean().getB3().getOnOff());
                settingsBeanArrayList6.add(settingsBean63);

                algorithmData6.setSettings(settingsBeanArrayList6);
                this.settingsList.add(algorithmData6);

                uploadSettings();
                break;
            // CCI: a single entry cci_n taken from getCcin().
            case "CCI":
                saveCciSettings();
                AlgorithmData algorithmData7 = new AlgorithmData();
                algorithmData7.setUpdate_time(System.currentTimeMillis());
                algorithmData7.setType("cci");
                ArrayList<AlgorithmData.SettingsBean> settingsBeanArrayList7 = new ArrayList<>();

                AlgorithmData.SettingsBean settingsBean71 = new AlgorithmData.SettingsBean();
                settingsBean71.setName("cci_n");
                settingsBean71.setValue(detailBean.getCciBean().getCcin().getValue());
                settingsBean71.setOn_off(detailBean.getCciBean().getCcin().getOnOff());
                settingsBeanArrayList7.add(settingsBean71);

                algorithmData7.setSettings(settingsBeanArrayList7);
                this.settingsList.add(algorithmData7);

                uploadSettings();
                break;
            // PSY: entries psy and psy_ma, from getPsy() and getPsyMa().
            case "PSY":
                savePsySettings();
                AlgorithmData algorithmData8 = new AlgorithmData();
                algorithmData8.setUpdate_time(System.currentTimeMillis());
                algorithmData8.setType("psy");
                ArrayList<AlgorithmData.SettingsBean> settingsBeanArrayList8 = new ArrayList<>();

                AlgorithmData.SettingsBean settingsBean81 = new AlgorithmData.SettingsBean();
                settingsBean81.setName("psy");
                settingsBean81.setValue(detailBean.getPsyBean().getPsy().getValue());
                settingsBean81.setOn_off(detailBean.getPsyBean().getPsy().getOnOff());
                settingsBeanArrayList8.add(settingsBean81);

                AlgorithmData.SettingsBean settingsBean82 = new AlgorithmData.SettingsBean();
                settingsBean82.setName("psy_ma");
                settingsBean82.setValue(detailBean.getPsyBean().getPsyMa().getValue());
                settingsBean82.setOn_off(detailBean.getPsyBean().getPsyMa().getOnOff());
                settingsBeanArrayList8.add(settingsBean82);

                algorithmData8.setSettings(settingsBeanArrayList8);
                this.settingsList.add(algorithmData8);

                uploadSettings();
                break;
            // RSI: entries rsi_s, rsi_l and rsi_m, from getRsis(), getRsil() and getRsim().
            case "RSI":
                saveRsiSettings();
                AlgorithmData algorithmData9 = new AlgorithmData();
                algorithmData9.setUpdate_time(System.currentTimeMillis());
                algorithmData9.setType("rsi");
                ArrayList<AlgorithmData.SettingsBean> settingsBeanArrayList9 = new ArrayList<>();

                AlgorithmData.SettingsBean settingsBean91 = new AlgorithmData.SettingsBean();
                settingsBean91.setName("rsi_s");
                settingsBean91.setValue(detailBean.getRsiBean().getRsis().getValue());
                settingsBean91.setOn_off(detailBean.getRsiBean().getRsis().getOnOff());
                settingsBeanArrayList9.add(settingsBean91);

                AlgorithmData.SettingsBean settingsBeanArrayList92 = new AlgorithmData.SettingsBean();
                settingsBeanArrayList92.setName("rsi_l");
                settingsBeanArrayList92.setValue(detailBean.getRsiBean().getRsil().getValue());
                settingsBeanArrayList92.setOn_off(detailBean.getRsiBean().getRsil().getOnOff());
                settingsBeanArrayList9.add(settingsBeanArrayList92);

                AlgorithmData.SettingsBean settingsBeanArrayList93 = new AlgorithmData.SettingsBean();
                settingsBeanArrayList93.setName("rsi_m");
                settingsBeanArrayList93.setValue(detailBean.getRsiBean().getRsim().getValue());
                settingsBeanArrayList93.setOn_off(detailBean.getRsiBean().getRsim().getOnOff());
                settingsBeanArrayList9.add(settingsBeanArrayList93);

                algorithmData9.setSettings(settingsBeanArrayList9);
                this.settingsList.add(algorithmData9);

                uploadSettings();
                break;
            // WR: entries wr_s and wr_l, from getWrs() and getWrl().
            case "WR":
                saveWrSettings();
                AlgorithmData algorithmData10 = new AlgorithmData();
                algorithmData10.setUpdate_time(System.currentTimeMillis());
                algorithmData10.setType("wr");
                ArrayList<AlgorithmData.SettingsBean> settingsBeanArrayList10 = new ArrayList<>();

                AlgorithmData.SettingsBean settingsBean101 = new AlgorithmData.SettingsBean();
                settingsBean101.setName("wr_s");
                settingsBean101.setValue(detailBean.getWrBean().getWrs().getValue());
                settingsBean101.setOn_off(detailBean.getWrBean().getWrs().getOnOff());
                settingsBeanArrayList10.add(settingsBean101);

                AlgorithmData.SettingsBean settingsBean102 = new AlgorithmData.SettingsBean();
                settingsBean102.setName("wr_l");
                settingsBean102.setValue(detailBean.getWrBean().getWrl().getValue());
                settingsBean102.setOn_off(detailBean.getWrBean().getWrl().getOnOff());
                settingsBeanArrayList10.add(settingsBean102);

                algorithmData10.setSettings(settingsBeanArrayList10);
                this.settingsList.add(algorithmData10);

                uploadSettings();
                break;
        }
    }

    /**
     * 保存ListView 中的WR设置,保存前从布局文件获取view的值 并做 规则限定
     */
    private void saveWrSettings() {
        // Runs only when exactly two row views are attached, with row 0 feeding getWrs() and row 1
        // feeding getWrl(). With any other count the bean is left as it was and setDetail is not
        // called.
        if (listView != null && listView.getChildCount() == 2) {
            // Rows are addressed by child index, which equals adapter position only while the
            // list's first visible position is 0.
            LinearLayout linearLayout = (LinearLayout) listView.getChildAt(0);
            // The casts assume each row is a LinearLayout whose first child is a
            // DynamicNumberSettingView; any other row layout would throw ClassCastException.
            DynamicNumberSettingView dynamicNumberSettingView = (DynamicNumberSettingView) linearLayout.getChildAt(0);
            // Raw text of the number field, which is empty if the user cleared it.
            String editString = dynamicNumberSettingView.getDynamicNumber().getText().toString();
            // The switch state is stored as 1 for on and 0 for off.
            int on_off = dynamicNumberSettingView.getSwitchButton().isChecked() ? 1 : 0;
            // Empty text or a value outside 2..100 becomes 6; the fallback is not the nearest
            // bound. The single | evaluates both sides, but the right side has its own non-empty
            // test, so empty text is never parsed. For example, "" becomes 6, "1" becomes 6, "101"
            // becomes 6, and "14" stays 14. Text that is not a plain integer makes Integer.valueOf
            // throw NumberFormatException.
            if (TextUtils.isEmpty(editString) | (!TextUtils.isEmpty(editString) && (Integer.valueOf(editString) > 100 | Integer.valueOf(editString) < 2))) {
                editString = "6";
            }
            // The string is parsed again after the check. It now holds either an in-range integer
            // or the fallback.
            detailBean.getWrBean().getWrs().setValue(Integer.valueOf(editString));
            detailBean.getWrBean().getWrs().setOnOff(on_off);

            LinearLayout linearLayout1 = (LinearLayout) listView.getChildAt(1);
            DynamicNumberSettingView dynamicNumberSettingView1 = (DynamicNumberSettingView) linearLayout1.getChildAt(0);
            String editString1 = dynamicNumberSettingView1.getDynamicNumber().getText().toString();
            int on_off1 = dynamicNumberSettingView1.getSwitchButton().isChecked() ? 1 : 0;
            // Same rule for the second row, with fallback 12: "0" becomes 12 and "100" stays 100.
            if (TextUtils.isEmpty(editString1) | (!TextUtils.isEmpty(editString1) && (Integer.valueOf(editString1) > 100 | Integer.valueOf(editString1) < 2))) {
                editString1 = "12";
            }
            detailBean.getWrBean().getWrl().setValue(Integer.valueOf(editString1));
            detailBean.getWrBean().getWrl().setOnOff(on_off1);

            // Stamps the sub-bean with the current time and its lowercase type key before
            // setDetail pushes the whole detailBean back.
            detailBean.getWrBean().setUpdate_time(System.currentTimeMillis());
            detailBean.getWrBean().setType("wr");

            //更新数据源
            AlgorithmSettings.getInstance().setDetail(detailBean);
        }
    }


    /**
     * 保存ListView  中的RSI设置
     */
    private void saveRsiSettings() {
        // Needs exactly three attached rows, feeding getRsis(), getRsil() and getRsim() in order.
        if (listView != null && listView.getChildCount() == 3) {
            LinearLayout linearLayout = (LinearLayout) listView.getChildAt(0);
            DynamicNumberSettingView dynamicNumberSettingView = (DynamicNumberSettingView) linearLayout.getChildAt(0);
            String editString = dynamicNumberSettingView.getDynamicNumber().getText().toString();
            int on_off = dynamicNumberSettingView.getSwitchButton().isChecked() ? 1 : 0;
            // Range 2..100 with fallback 6; for example, "200" becomes 6.
            if (TextUtils.isEmpty(editString) | (!TextUtils.isEmpty(editString) && (Integer.valueOf(editString) > 100 | Integer.valueOf(editString) < 2))) {
                editString = "6";
            }
            detailBean.getRsiBean().getRsis().setValue(Integer.valueOf(editString));
            detailBean.getRsiBean().getRsis().setOnOff(on_off);

            LinearLayout linearLayout1 = (LinearLayout) listView.getChildAt(1);
            DynamicNumberSettingView dynamicNumberSettingView1 = (DynamicNumberSettingView) linearLayout1.getChildAt(0);
            String editString1 = dynamicNumberSettingView1.getDynamicNumber().getText().toString();
            int on_off1 = dynamicNumberSettingView1.getSwitchButton().isChecked() ? 1 : 0;
            // Same range, with fallback 12.
            if (TextUtils.isEmpty(editString1) | (!TextUtils.isEmpty(editString1) && (Integer.valueOf(editString1) > 100 | Integer.valueOf(editString1) < 2))) {
                editString1 = "12";
            }
            detailBean.getRsiBean().getRsil().setValue(Integer.valueOf(editString1));
            detailBean.getRsiBean().getRsil().setOnOff(on_off1);

            LinearLayout linearLayout2 = (LinearLayout) listView.getChildAt(2);
            DynamicNumberSettingView dynamicNumberSettingView2 = (DynamicNumberSettingView) linearLayout2.getChildAt(0);
            String editString2 = dynamicNumberSettingView2.getDynamicNumber().getText().toString();
            int on_off2 = dynamicNumberSettingView2.getSwitchButton().isChecked() ? 1 : 0;
            // Same range, with fallback 24; "2" is kept because the lower bound is inclusive.
            if (TextUtils.isEmpty(editString2) | (!TextUtils.isEmpty(editString2) && (Integer.valueOf(editString2) > 100 | Integer.valueOf(editString2) < 2))) {
                editString2 = "24";
            }
            detailBean.getRsiBean().getRsim().setValue(Integer.valueOf(editString2));
            detailBean.getRsiBean().getRsim().setOnOff(on_off2);

            detailBean.getRsiBean().setUpdate_time(System.currentTimeMillis());
            detailBean.getRsiBean().setType("rsi");

            //更新数据源
            AlgorithmSettings.getInstance().setDetail(detailBean);
        }
    }

    /**
     * 保存ListView  中的PSY设置
     */
    private void savePsySettings() {
        // Two rows. Row 0 feeds getPsy() with fallback 12 and row 1 feeds getPsyMa() with fallback
        // 6, the reverse of WR's order of 6 then 12.
        if (listView != null && listView.getChildCount() == 2) {
            LinearLayout linearLayout = (LinearLayout) listView.getChildAt(0);
            DynamicNumberSettingView dynamicNumberSettingView = (DynamicNumberSettingView) linearLayout.getChildAt(0);
            String editString = dynamicNumberSettingView.getDynamicNumber().getText().toString();
            int on_off = dynamicNumberSettingView.getSwitchButton().isChecked() ? 1 : 0;
            // Range 2..100 for both rows; here "1" becomes 12.
            if (TextUtils.isEmpty(editString) | (!TextUtils.isEmpty(editString) && (Integer.valueOf(editString) > 100 | Integer.valueOf(editString) < 2))) {
                editString = "12";
            }
            detailBean.getPsyBean().getPsy().setValue(Integer.valueOf(editString));
            detailBean.getPsyBean().getPsy().setOnOff(on_off);

            LinearLayout linearLayout1 = (LinearLayout) listView.getChildAt(1);
            DynamicNumberSettingView dynamicNumberSettingView1 = (DynamicNumberSettingView) linearLayout1.getChildAt(0);
            String editString1 = dynamicNumberSettingView1.getDynamicNumber().getText().toString();
            int on_off1 = dynamicNumberSettingView1.getSwitchButton().isChecked() ? 1 : 0;
            // Same range, with fallback 6.
            if (TextUtils.isEmpty(editString1) | (!TextUtils.isEmpty(editString1) && (Integer.valueOf(editString1) > 100 | Integer.valueOf(editString1) < 2))) {
                editString1 = "6";
            }
            detailBean.getPsyBean().getPsyMa().setValue(Integer.valueOf(editString1));
            detailBean.getPsyBean().getPsyMa().setOnOff(on_off1);

            detailBean.getPsyBean().setUpdate_time(System.currentTimeMillis());
            detailBean.getPsyBean().setType("psy");

            //更新数据源
            AlgorithmSettings.getInstance().setDetail(detailBean);
        }
    }

    /**
     * 保存ListView  中的CCI设置
     */
    private void saveCciSettings() {
        // CCI has a single row, so the count must be exactly 1.
        if (listView != null && listView.getChildCount() == 1) {
            LinearLayout linearLayout = (LinearLayout) listView.getChildAt(0);
            DynamicNumberSettingView dynamicNumberSettingView = (DynamicNumberSettingView) linearLayout.getChildAt(0);
            String editString = dynamicNumberSettingView.getDynamicNumber().getText().toString();
            int on_off = dynamicNumberSettingView.getSwitchButton().isChecked() ? 1 : 0;
            // Range 2..100 with fallback 14: "" becomes 14 and "99" stays 99.
            if (TextUtils.isEmpty(editString) | (!TextUtils.isEmpty(editString) && (Integer.valueOf(editString) > 100 | Integer.valueOf(editString) < 2))) {
                editString = "14";
            }
            detailBean.getCciBean().getCcin().setValue(Integer.valueOf(editString));
            detailBean.getCciBean().getCcin().setOnOff(on_off);

            detailBean.getCciBean().setUpdate_time(System.currentTimeMillis());
            detailBean.getCciBean().setType("cci");

            //更新数据源
            AlgorithmSettings.getInstance().setDetail(detailBean);
        }
    }

    /**
     * 保存ListView  中的BIAS设置
     */
    private void saveBiasSettings() {
        // Three rows for getB1(), getB2() and getB3(). Unlike WR, RSI, PSY and CCI, the lower
        // bound here is 1.
        if (listView != null && listView.getChildCount() == 3) {
            LinearLayout linearLayout = (LinearLayout) listView.getChildAt(0);
            DynamicNumberSettingView dynamicNumberSettingView = (DynamicNumberSettingView) linearLayout.getChildAt(0);
            String editString = dynamicNumberSettingView.getDynamicNumber().getText().toString();
            int on_off = dynamicNumberSettingView.getSwitchButton().isChecked() ? 1 : 0;
            // Range 1..100 with fallback 6: "1" is kept and "0" becomes 6.
            if (TextUtils.isEmpty(editString) | (!TextUtils.isEmpty(editString) && (Integer.valueOf(editString) > 100 | Integer.valueOf(editString) < 1))) {
                editString = "6";
            }
            detailBean.getBiasBean().getB1().setValue(Integer.valueOf(editString));
            detailBean.getBiasBean().getB1().setOnOff(on_off);

            LinearLayout linearLayout1 = (LinearLayout) listView.getChildAt(1);
            DynamicNumberSettingView dynamicNumberSettingView1 = (DynamicNumberSettingView) linearLayout1.getChildAt(0);
            String editString1 = dynamicNumberSettingView1.getDynamicNumber().getText().toString();
            int on_off1 = dynamicNumberSettingView1.getSwitchButton().isChecked() ? 1 : 0;
            // Same range, with fallback 12.
            if (TextUtils.isEmpty(editString1) | (!TextUtils.isEmpty(editString1) && (Integer.valueOf(editString1) > 100 | Integer.valueOf(editString1) < 1))) {
                editString1 = "12";
            }
            detailBean.getBiasBean().getB2().setValue(Integer.valueOf(editString1));
            detailBean.getBiasBean().getB2().setOnOff(on_off1);

            LinearLayout linearLayout2 = (LinearLayout) listView.getChildAt(2);
            DynamicNumberSettingView dynamicNumberSettingView2 = (DynamicNumberSettingView) linearLayout2.getChildAt(0);
            String editString2 = dynamicNumberSettingView2.getDynamicNumber().getText().toString();
            int on_off2 = dynamicNumberSettingView2.getSwitchButton().isChecked() ? 1 : 0;
            // Same range, with fallback 24.
            if (TextUtils.isEmpty(editString2) | (!TextUtils.isEmpty(editString2) && (Integer.valueOf(editString2) > 100 | Integer.valueOf(editString2) < 1))) {
                editString2 = "24";
            }
            detailBean.getBiasBean().getB3().setValue(Integer.valueOf(editString2));
            detailBean.getBiasBean().getB3().setOnOff(on_off2);

            detailBean.getBiasBean().setUpdate_time(System.currentTimeMillis());
            detailBean.getBiasBean().setType("bias");

            //更新数据源
            AlgorithmSettings.getInstance().setDetail(detailBean);
        }
    }

    /**
     * 保存ListView 中的MA设置
     */
    private void saveMaSettings() {
        // MA is the only type with seven rows. getChildCount counts only the row views that are
        // laid out, so all seven must be attached at once or nothing is saved.
        if (listView != null && listView.getChildCount() == 7) {
            LinearLayout linearLayout = (LinearLayout) listView.getChildAt(0);
            DynamicNumberSettingView dynamicNumberSettingView = (DynamicNumberSettingView) linearLayout.getChildAt(0);
            String editString = dynamicNumberSettingView.getDynamicNumber().getText().toString();
            int on_off = dynamicNumberSettingView.getSwitchButton().isChecked() ? 1 : 0;
            // Every MA row uses the range 1..250, with fallbacks of 5, 10, 20, 30, 60, 120 and 250
            // for rows 0 to 6. For example, "300" in row 0 becomes 5, and "250" is kept.
            if (TextUtils.isEmpty(editString) | (!TextUtils.isEmpty(editString) && (Integer.valueOf(editString) > 250 | Integer.valueOf(editString) < 1))) {
                editString = "5";
            }
            detailBean.getMaBean().getMa1().setValue(Integer.valueOf(editString));
            detailBean.getMaBean().getMa1().setOnOff(on_off);

            LinearLayout linearLayout1 = (LinearLayout) listView.getChildAt(1);
            DynamicNumberSettingView dynamicNumberSettingView1 = (DynamicNumberSettingView) linearLayout1.getChildAt(0);
            String editString1 = dynamicNumberSettingView1.getDynamicNumber().getText().toString();
            int on_off1 = dynamicNumberSettingView1.getSwitchButton().isChecked() ? 1 : 0;
            if (TextUtils.isEmpty(editString1) | (!TextUtils.isEmpty(editString1) && (Integer.valueOf(editString1) > 250 | Integer.valueOf(editString1) < 1))) {
                editString1 = "10";
            }
            detailBean.getMaBean().getMa2().setValue(Integer.valueOf(editString1));
            detailBean.getMaBean().getMa2().setOnOff(on_off1);

            LinearLayout linearLayout2 = (LinearLayout) listView.getChildAt(2);
            DynamicNumberSettingView dynamicNumberSettingView2 = (DynamicNumberSettingView) linearLayout2.getChildAt(0);
            String editString2 = dynamicNumberSettingView2.getDynamicNumber().getText().toString();
            int on_off2 = dynamicNumberSettingView2.getSwitchButton().isChecked() ? 1 : 0;
            if (TextUtils.isEmpty(editString2) | (!TextUtils.isEmpty(editString2) && (Integer.valueOf(editString2) > 250 | Integer.valueOf(editString2) < 1))) {
                editString2 = "20";
            }
            detailBean.getMaBean().getMa3().setValue(Integer.valueOf(editString2));
            detailBean.getMaBean().getMa3().setOnOff(on_off2);

            LinearLayout linearLayout3 = (LinearLayout) listView.getChildAt(3);
            DynamicNumberSettingView dynamicNumberSettingView3 = (DynamicNumberSettingView) linearLayout3.getChildAt(0);
            String editString3 = dynamicNumberSettingView3.getDynamicNumber().getText().toString();
            int on_off3 = dynamicNumberSettingView3.getSwitchButton().isChecked() ? 1 : 0;
            if (TextUtils.isEmpty(editString3) | (!TextUtils.isEmpty(editString3) && (Integer.valueOf(editString3) > 250 | Integer.valueOf(editString3) < 1))) {
                editString3 = "30";
            }
            detailBean.getMaBean().getMa4().setValue(Integer.valueOf(editString3));
            detailBean.getMaBean().getMa4().setOnOff(on_off3);

            LinearLayout linearLayout4 = (LinearLayout) listView.getChildAt(4);
            DynamicNumberSettingView dynamicNumberSettingView4 = (DynamicNumberSettingView) linearLayout4.getChildAt(0);
            String editString4 = dynamicNumberSettingView4.getDynamicNumber().getText().toString();
            int on_off4 = dynamicNumberSettingView4.getSwitchButton().isChecked() ? 1 : 0;
            if (TextUtils.isEmpty(editString4) | (!TextUtils.isEmpty(editString4) && (Integer.valueOf(editString4) > 250 | Integer.valueOf(editString4) < 1))) {
                editString4 = "60";
            }
            detailBean.getMaBean().getMa5().setValue(Integer.valueOf(editString4));
            detailBean.getMaBean().getMa5().setOnOff(on_off4);

            LinearLayout linearLayout5 = (LinearLayout) listView.getChildAt(5);
            DynamicNumberSettingView dynamicNumberSettingView5 = (DynamicNumberSettingView) linearLayout5.getChildAt(0);
            String editString5 = dynamicNumberSettingView5.getDynamicNumber().getText().toString();
            int on_off5 = dynamicNumberSettingView5.getSwitchButton().isChecked() ? 1 : 0;
            if (TextUtils.isEmpty(editString5) | (!TextUtils.isEmpty(editString5) && (Integer.valueOf(editString5) > 250 | Integer.valueOf(editString5) < 1))) {
                editString5 = "120";
            }
            detailBean.getMaBean().getMa6().setValue(Integer.valueOf(editString5));
            detailBean.getMaBean().getMa6().setOnOff(on_off5);

            LinearLayout linearLayout6 = (LinearLayout) listView.getChildAt(6);
            DynamicNumberSettingView dynamicNumberSettingView6 = (DynamicNumberSettingView) linearLayout6.getChildAt(0);
            String editString6 = dynamicNumberSettingView6.getDynamicNumber().getText().toString();
            int on_off6 = dynamicNumberSettingView6.getSwitchButton().isChecked() ? 1 : 0;
            if (TextUtils.isEmpty(editString6) | (!TextUtils.isEmpty(editString6) && (Integer.valueOf(editString6) > 250 | Integer.valueOf(editString6) < 1))) {
                // This fallback equals the upper bound, so "251" here becomes 250, while in row 0
                // it becomes 5.
                editString6 = "250";
            }
            detailBean.getMaBean().getMa7().setValue(Integer.valueOf(editString6));
            detailBean.getMaBean().getMa7().setOnOff(on_off6);

            detailBean.getMaBean().setUpdate_time(System.currentTimeMillis());
            detailBean.getMaBean().setType("ma");

            //更新数据源
            AlgorithmSettings.getInstance().setDetail(detailBean);
        }
    }

    /**
     * 保存ListView 中的BOLL设置
     */
    private void saveBollSettings() {
        // Two rows with different ranges: getN() takes 5..100 (fallback 20) and getK() takes 1..10
        // (fallback 2).
        if (listView != null && listView.getChildCount() == 2) {
            LinearLayout linearLayout = (LinearLayout) listView.getChildAt(0);
            DynamicNumberSettingView dynamicNumberSettingView = (DynamicNumberSettingView) linearLayout.getChildAt(0);
            String editString = dynamicNumberSettingView.getDynamicNumber().getText().toString();
            int on_off = dynamicNumberSettingView.getSwitchButton().isChecked() ? 1 : 0;
            // "4" becomes 20 and "5" is kept.
            if (TextUtils.isEmpty(editString) | (!TextUtils.isEmpty(editString) && (Integer.valueOf(editString) > 100 | Integer.valueOf(editString) < 5))) {
                editString = "20";
            }
            detailBean.getBollBean().getN().setValue(Integer.valueOf(editString));
            detailBean.getBollBean().getN().setOnOff(on_off);

            LinearLayout linearLayout1 = (LinearLayout) listView.getChildAt(1);
            DynamicNumberSettingView dynamicNumberSettingView1 = (DynamicNumberSettingView) linearLayout1.getChildAt(0);
            String editString1 = dynamicNumberSettingView1.getDynamicNumber().getText().toString();
            int on_off1 = dynamicNumberSettingView1.getSwitchButton().isChecked() ? 1 : 0;
            // "11" becomes 2 and "10" is kept.
            if (TextUtils.isEmpty(editString1) | (!TextUtils.isEmpty(editString1) && (Integer.valueOf(editString1) > 10 | Integer.valueOf(editString1) < 1))) {
                editString1 = "2";
            }
            detailBean.getBollBean().getK().setValue(Integer.valueOf(editString1));
            detailBean.getBollBean().getK().setOnOff(on_off1);

            detailBean.getBollBean().setUpdate_time(System.currentTimeMillis());
            detailBean.getBollBean().setType("boll");

            //更新数据源
            AlgorithmSettings.getInstance().setDetail(detailBean);
        }
    }

    /**
     * 保存ListView 中的KDJ设置
     */
    private void saveKdjSettings() {
        // Three rows: getN() takes 1..100 with fallback 9, then getM1() and getM2() take 2..40
        // with fallback 3.
        if (listView != null && listView.getChildCount() == 3) {
            LinearLayout linearLayout = (LinearLayout) listView.getChildAt(0);
            DynamicNumberSettingView dynamicNumberSettingView = (DynamicNumberSettingView) linearLayout.getChildAt(0);
            String editString = dynamicNumberSettingView.getDynamicNumber().getText().toString();
            int on_off = dynamicNumberSettingView.getSwitchButton().isChecked() ? 1 : 0;
            // "0" becomes 9 and "100" is kept.
            if (TextUtils.isEmpty(editString) | (!TextUtils.isEmpty(editString) && (Integer.valueOf(editString) > 100 | Integer.valueOf(editString) < 1))) {
                editString = "9";
            }
            detailBean.getKdjBean().getN().setValue(Integer.valueOf(editString));
            detailBean.getKdjBean().getN().setOnOff(on_off);

            LinearLayout linearLayout1 = (LinearLayout) listView.getChildAt(1);
            DynamicNumberSettingView dynamicNumberSettingView1 = (DynamicNumberSettingView) linearLayout1.getChildAt(0);
            String editString1 = dynamicNumberSettingView1.getDynamicNumber().getText().toString();
            int on_off1 = dynamicNumberSettingView1.getSwitchButton().isChecked() ? 1 : 0;
            // "41" becomes 3 and "40" is kept.
            if (TextUtils.isEmpty(editString1) | (!TextUtils.isEmpty(editString1) && (Integer.valueOf(editString1) > 40 | Integer.valueOf(editString1) < 2))) {
                editString1 = "3";
            }
            detailBean.getKdjBean().getM1().setValue(Integer.valueOf(editString1));
            detailBean.getKdjBean().getM1().setOnOff(on_off1);

            LinearLayout linearLayout2 = (LinearLayout) listView.getChildAt(2);
            DynamicNumberSettingView dynamicNumberSettingView2 = (DynamicNumberSettingView) linearLayout2.getChildAt(0);
            String editString2 = dynamicNumberSettingView2.getDynamicNumber().getText().toString();
            int on_off2 = dynamicNumberSettingView2.getSwitchButton().isChecked() ? 1 : 0;
            if (TextUtils.isEmpty(editString2) | (!TextUtils.isEmpty(editString2) && (Integer.valueOf(editString2) > 40 | Integer.valueOf(editString2) < 2))) {
                editString2 = "3";
            }
            detailBean.getKdjBean().getM2().setValue(Integer.valueOf(editString2));
            detailBean.getKdjBean().getM2().setOnOff(on_off2);

            detailBean.getKdjBean().setUpdate_time(System.currentTimeMillis());
            detailBean.getKdjBean().setType("kdj");

            //更新数据源
            AlgorithmSettings.getInstance().setDetail(detailBean);
        }
    }

    /**
     * 保存ListView 中的macd设置
     */
    private void saveMacdSettings() {
        // Three rows with separate ranges: getS() takes 5..40 (fallback 12), getL() takes 10..100
        // (fallback 26) and getM() takes 2..40 (fallback 9). Each row is checked on its own.
        if (listView != null && listView.getChildCount() == 3) {
            LinearLayout linearLayout = (LinearLayout) listView.getChildAt(0);
            DynamicNumberSettingView dynamicNumberSettingView = (DynamicNumberSettingView) linearLayout.getChildAt(0);
            String editString = dynamicNumberSettingView.getDynamicNumber().getText().toString();
            int on_off = dynamicNumberSettingView.getSwitchButton().isChecked() ? 1 : 0;
            // "4" becomes 12 and "40" is kept.
            if (TextUtils.isEmpty(editString) | (!TextUtils.isEmpty(editString) && (Integer.valueOf(editString) > 40 | Integer.valueOf(editString) < 5))) {
                editString = "12";
            }
            detailBean.getMacdBean().getS().setValue(Integer.valueOf(editString));
            detailBean.getMacdBean().getS().setOnOff(on_off);

            LinearLayout linearLayout1 = (LinearLayout) listView.getChildAt(1);
            DynamicNumberSettingView dynamicNumberSettingView1 = (DynamicNumberSettingView) linearLayout1.getChildAt(0);
            String editString1 = dynamicNumberSettingView1.getDynamicNumber().getText().toString();
            int on_off1 = dynamicNumberSettingView1.getSwitchButton().isChecked() ? 1 : 0;
            // "9" becomes 26 and "10" is kept.
            if (TextUtils.isEmpty(editString1) | (!TextUtils.isEmpty(editString1) && (Integer.valueOf(editString1) > 100 | Integer.valueOf(editString1) < 10))) {
                editString1 = "26";
            }
            detailBean.getMacdBean().getL().setValue(Integer.valueOf(editString1));
            detailBean.getMacdBean().getL().setOnOff(on_off1);

            LinearLayout linearLayout2 = (LinearLayout) listView.getChildAt(2);
            DynamicNumberSettingView dynamicNumberSettingView2 = (DynamicNumberSettingView) linearLayout2.getChildAt(0);
            String editString2 = dynamicNumberSettingView2.getDynamicNumber().getText().toString();
            int on_off2 = dynamicNumberSettingView2.getSwitchButton().isChecked() ? 1 : 0;
            // "1" becomes 9.
            if (TextUtils.isEmpty(editString2) | (!TextUtils.isEmpty(editString2) && (Integer.valueOf(editString2) > 40 | Integer.valueOf(editString2) < 2))) {
                editString2 = "9";
            }
            detailBean.getMacdBean().getM().setValue(Integer.valueOf(editString2));
            detailBean.getMacdBean().getM().setOnOff(on_off2);

            detailBean.getMacdBean().setUpdate_time(System.currentTimeMillis());
            detailBean.getMacdBean().setType("macd");

            //更新数据源
            AlgorithmSettings.getInstance().setDetail(detailBean);
        }
    }

    /**
     * 保存ListView 中的volume设置
     */
    private void saveVolumeSettings() {
        // Two rows, getV1() and getV2(), both in the range 1..200, with fallbacks 5 and 10.
        if (listView != null && listView.getChildCount() == 2) {
            LinearLayout linearLayout = (LinearLayout) listView.getChildAt(0);
            DynamicNumberSettingView dynamicNumberSettingView = (DynamicNumberSettingView) linearLayout.getChildAt(0);
            String editString = dynamicNumberSettingView.getDynamicNumber().getText().toString();
            int on_off = dynamicNumberSettingView.getSwitchButton().isChecked() ? 1 : 0;
            // "201" becomes 5 and "200" is kept.
            if (TextUtils.isEmpty(editString) | (!TextUtils.isEmpty(editString) && (Integer.valueOf(editString) > 200 | Integer.valueOf(editString) < 1))) {
                editString = "5";
            }
            detailBean.getVolumeBean().getV1().setValue(Integer.valueOf(editString));
            detailBean.getVolumeBean().getV1().setOnOff(on_off);

            LinearLayout linearLayout1 = (LinearLayout) listView.getChildAt(1);
            DynamicNumberSettingView dynamicNumberSettingView1 = (DynamicNumberSettingView) linearLayout1.getChildAt(0);
            String editString1 = dynamicNumberSettingView1.getDynamicNumber().getText().toString();
            int on_off1 = dynamicNumberSettingView1.getSwitchButton().isChecked() ? 1 : 0;
            if (TextUtils.isEmpty(editString1) | (!TextUtils.isEmpty(editString1) && (Integer.valueOf(editString1) > 200 | Integer.valueOf(editString1) < 1))) {
                editString1 = "10";
            }
            detailBean.getVolumeBean().getV2().setValue(Integer.valueOf(editString1));
            detailBean.getVolumeBean().getV2().setOnOff(on_off1);

            detailBean.getVolumeBean().setUpdate_time(System.currentTimeMillis());
            detailBean.getVolumeBean().setType("volume");

            //更新数据源
            AlgorithmSettings.getInstance().setDetail(detailBean);
        }
    }

    /**
     * 保存ListView 中的amount设置
     */
    private void saveAmountSettings() {
        // Same layout and rules as volume, but writing getA1() and getA2() of the amount sub-bean.
        if (listView != null && listView.getChildCount() == 2) {
            LinearLayout linearLayout = (LinearLayout) listView.getChildAt(0);
            DynamicNumberSettingView dynamicNumberSettingView = (DynamicNumberSettingView) linearLayout.getChildAt(0);
            String editString = dynamicNumberSettingView.getDynamicNumber().getText().toString();
            int on_off = dynamicNumberSettingView.getSwitchButton().isChecked() ? 1 : 0;
            if (TextUtils.isEmpty(editString) | (!TextUtils.isEmpty(editString) && (Integer.valueOf(editString) > 200 | Integer.valueOf(editString) < 1))) {
                editString = "5";
            }
            detailBean.getAmountBean().getA1().setValue(Integer.valueOf(editString));
            detailBean.getAmountBean().getA1().setOnOff(on_off);

            LinearLayout linearLayout1 = (LinearLayout) listView.getChildAt(1);
            DynamicNumberSettingView dynamicNumberSettingView1 = (DynamicNumberSettingView) linearLayout1.getChildAt(0);
            String editString1 = dynamicNumberSettingView1.getDynamicNumber().getText().toString();
            int on_off1 = dynamicNumberSettingView1.getSwitchButton().isChecked() ? 1 : 0;
            // "0" becomes 10.
            if (TextUtils.isEmpty(editString1) | (!TextUtils.isEmpty(editString1) && (Integer.valueOf(editString1) > 200 | Integer.valueOf(editString1) < 1))) {
                editString1 = "10";
            }
            detailBean.getAmountBean().getA2().setValue(Integer.valueOf(editString1));
            detailBean.getAmountBean().getA2().setOnOff(on_off1);

            detailBean.getAmountBean().setUpdate_time(System.currentTimeMillis());
            detailBean.getAmountBean().setType("amount");

            //更新数据源
            AlgorithmSettings.getInstance().setDetail(detailBean);
        }
    }

    /**
     * Stores the data, then publishes it. saveDetail writes the whole detail locally under the
     * user id string, calculateIndicator recomputes with the new values, and the HTTP call posts
     * settingsList. The local save and the recalculation both finish before the request is sent
     * and do not depend on its result.
     */
    private void uploadSettings() {

        // 本地保存算法设置
        AlgorithmSettings.getInstance().saveDetail
                (KLineSettingExplainActivity.this, String.valueOf(UserSession.getInstance().getUserId()));

        // Receives the display type string, not the lowercase key used in the records.
        AlgorithmSettings.getInstance().calculateIndicator(indicatorType);

        //上传到服务器存储
        HttpCallback<JsonObject> callback = new HttpCallback<JsonObject>() {

            // Both callbacks are empty, so a failed post leaves the local copy as the only stored
            // state and shows the user nothing.
            @Override
            public void onSuccess(JsonObject result) {

            }

            @Override
            public void onFailure(SNBFClientException error) {

            }
        };
        // Posts settingsList for the current user id; the calling saveSettings has just filled it
        // with one record.
        ApiSession.getHttpClient().postSettings(String.valueOf(UserSession.getInstance().getUserId()), settingsList, callback);
    }

    /**
     * Runs on every pause, so the settings are stored and posted whenever the screen leaves the
     * foreground, not only through the back area.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // saveSettings reads the row views, which still exist while the activity is paused.
        saveSettings();
    }

    /**
     * Takes the shared detailBean and the row data for the current type from AlgorithmSettings.
     * Only the eleven adjustable types get a list.
     */
    private void loadIndicatorData() {
        //数据源初始化

        detailBean = AlgorithmSettings.getInstance().getDetail();

        // Stays null for explanation-only types such as PE, PB or the holdings types, which hides
        // the list below.
        List<AlgorithmDetailBean.ADIBean> list = null;
        // The row data comes from a getter separate from detailBean's sub-beans; setData receives
        // both.
        switch (indicatorType) {
            case "MA":
                list = AlgorithmSettings.getInstance().getMaBean2().getList();
                break;
            case "成交量":
                list = AlgorithmSettings.getInstance().getVolumeBean2().getList();
                break;
            case "成交额":
                list = AlgorithmSettings.getInstance().getAmountBean2().getList();
                break;
            case "MACD":
                list = AlgorithmSettings.getInstance().getMacdBean2().getList();
                break;
            case "KDJ":
                list = AlgorithmSettings.getInstance().getKdjBean2().getList();
                break;
            case "BOLL":
                list = AlgorithmSettings.getInstance().getBollBean2().getList();
                break;
            case "BIAS":
                list = AlgorithmSettings.getInstance().getBiasBean2().getList();
                break;
            case "CCI":
                list = AlgorithmSettings.getInstance().getCciBean2().getList();
                break;
            case "PSY":
                list = AlgorithmSettings.getInstance().getPsyBean2().getList();
                break;
            case "RSI":
                list = AlgorithmSettings.getInstance().getRsiBean2().getList();
                break;
            case "WR":
                list = AlgorithmSettings.getInstance().getWrBean2().getList();
                break;
        }

        // A null list hides both the rows and the restore text, so the restore handler cannot be
        // tapped for these types.
        if (list != null) {
            // setData runs before setAdapter, so the first layout of the list already sees the
            // rows.
            adapter.setData(list, indicatorType, detailBean);
            listView.setAdapter(adapter);
        } else {
            // With no rows attached, every save method's row-count check fails, so detailBean is
            // not changed from this screen.
            listView.setVisibility(View.GONE);
            turnToDefaultText.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the title, introduction and usage texts for the type, and some types also show the
     * formula section. This switch covers more types than the eleven with settings: the holdings,
     * margin balance, gap, valuation and total market value types as well. A type with no case
     * leaves the layout's texts as they are.
     */
    private void showIndicatorExplain(String ktype) {
        switch (ktype) {
            case "成交量":
                titleText.setText("成交量");
                introTextView.setText("成交量是指一个时间单位内撮合成交的股数，柱状越高表示成交量越大。");
                useDetailText.setText("" +
                        "1.量增价涨，表示股价将继续上升；\n" +
                        "2.股价随着缓慢递增的成交量而逐渐上涨，渐渐的走势突然变为陡峭上升的爆发行情，成交量急剧增加股价暴涨，但随后成交量大幅萎缩，股价急剧下跌，表示涨势已到末期，有转势可能；\n" +
                        "3.股价经历了较长时间的上涨后放巨量，通常表明多空分歧加大，有实力资金开始派发，后市继续上涨将面临一定困难；\n" +
                        "4.经历了深幅下跌后的巨量一般多为空方力量的最后一次集中释放，后市继续深跌的可能性很小，反弹或反转的时机近在眼前；\n" +
                        "5.如果股市整体下跌，而个股逆势放量，在市场一片喊空声中放量上攻，造成十分醒目的效果。这类个股往往持续时间不长，随后反而加速下跌。");
                break;
            case "成交额":
                titleText.setText("成交额");
                introTextView.setText("成交额是指某一特定时期内，在交易所交易市场成交的某种股票的金额。");
                useDetailText.setText("" +
                        "1\u3001成交额大，代表交投热络，可界定为热门股。\n" +
                        "2\u3001底部起涨点出现大成交额，代表攻击量。\n" +
                        "3\u3001头部区域出现大成交额，代表出货量。\n" +
                        "4\u3001观察成交金额的变化比成交量更有意义，因为成交手数并未反应股价的涨跌后所对应的实际金额。");
                break;
            case "MACD":
                titleText.setText("MACD");
                introTextView.setText("MACD指标是利用收盘价的短期（常用为12日）指数移动平均线与长期（常用为26日）指数移动平均线之间的差离状况，对买、卖时机作出研判的技术指标。");
                useDetailText.setText("" +
                        "1.MACD金叉：DIFF线由下向上穿过DEA线，为买入信号；\n" +
                        "2.MACD死叉：DIFF线由上向下穿过DEA线，为卖出信号；\n" +
                        "3.DIFF，DEA线与股价走势发生背离，行情可能出现反转。如股价创新高，DIFF和DEA线未创新高，为卖出信号；股价创新低，DIFF和DEA线未创新低，为买入信号，在实际运用过程中，顶背离比底背离准确性更高。");
                break;
            case "KDJ":
                titleText.setText("KDJ");
                introTextView.setText("KDJ指标结合了动量观念、强弱指标及移动平均线的优点，被广泛用于股市的中短期趋势分析，是期货和股票市场上最常用的技术分析工具。");
                useDetailText.setText("" +
                        "1.K、J线由上向下交叉D线时，为卖出信号。K、J线由下向上交叉D线时，为买入信号；\n" +
                        "2.K、J线高位连续二次向下交叉D线时，卖出信号可靠；K、J线低位连续二次向上交叉D线时，买入信号可靠；\n" +
                        "3.D值小于20为超卖行情，D值大于80为超买行情；\n" +
                        "4.K、D值于50左右徘徊或交叉时，无意义；\n" +
                        "5.可观察K、D值同股价的背离关系，确认高低点。");
                break;
            case "BOLL":
                titleText.setText("BOLL");
                introTextView.setText("布林线（Boll）指标是股市技术分析的常用工具之一，通过计算股价的“标准差”，再求股价的“信赖区间”。");
                useDetailText.setText(
                        "1.当布林线的上、中、下轨线同时向上运行时，表明股价强势特征明显，短期内将继续上涨，可持股或中轨线附近买入；\n" +
                                "2.当布林线的上、中、下轨线同时向下运行时，表明股价弱势特征明显，短期内将继续下跌，可观望或中轨线附近卖出；\n" +
                                "3.当布林线的上轨线向下运行，而中轨线和下轨线却还在向上运行时，表明股价处于整理态势之中，如果股价是处于长期上升趋势，可持股或逢低买入；如果股价处于长期下降趋势，可观望或逢高减仓；\n" +
                                "4.布林线的上轨线向上运行，而中轨线和下轨线同时向下运行，表明股价将经历一轮下跌，下跌的幅度将由开口的大小决定，反之，布林线的下轨线向下运行，而中轨线和上轨线同时向上运行，表明股价将经历一轮上涨，上涨的幅度将由开口的大小决定；\n" +
                                "5.当布林线的上、中、下轨线几乎同时处于水平方向横向运行时，则要看股价目前的走势处于什么样的情况下来具体判断。");
                break;
            case "MA":
                // The MA title is the only one read from a string resource, through ThemeManager's
                // context; the other titles are literal strings.
                titleText.setText(ThemeManager.getInstance().getContext().getString(R.string.label_primary_chart_kline_average));
                introTextView.setText("均线又叫移动平均线，是将某一段时间内的收盘价之和取算数平均后连线，用来反映股价趋势的技术指标。");
                useDetailText.setText(
                        "1.上涨行情初期，股价在移动平均线上方运行，短期移动平均线上穿中长期移动平均线，形成黄金交叉，为买入信号；\n" +
                                "2.下跌行情初期，股价在移动平均线下方运行，短期移动平均线下穿中长期移动平均线，形成死亡交叉，为卖出信号；\n" +
                                "3.在下跌行情中，股价在移动平均线下方运行，反弹时未突破移动平均线，且移动平均线跌势减缓，趋于水平后又出现下跌趋势，为卖出信号；\n" +
                                "4.在上涨行情中，5日、10日、20日等移动平均线从上而下依次顺序排列，向右上方移动，称为多头排列，预示股价将大幅上涨；\n" +
                                "5.在下跌行情中，5日、10日、20日等移动平均线自下而上依次顺序排列，向右下方移动，称为空头排列，预示股价将大幅下跌；\n" +
                                "6.在上涨行情中，股价位于移动平均线之上，走多头排列的移动平均线可视为多方的防线，具有助涨作用；\n" +
                                "7.在下跌行情中，股价在移动平均线的下方，呈空头排列的移动平均线可视为空方的防线，具有助跌作用；\n" +
                                "8.股价位于移动平均线之上运行，数日大涨，离移动平均线太远，有可能回踩均线；\n" +
                                "9.股价位于移动平均线以下运行，突然暴跌，离移动平均线太远，有可能回抽均线；\n" +
                                "10.移动平均线从上升逐渐走平，而股价从移动平均线上方向下跌破移动平均线时说明卖压渐重，为卖出信号。");
                break;
            case "BIAS":
                titleText.setText("BIAS");
                introTextView.setText("BIAS指标又称乖离率指标，是测量股价偏离均线大小程度的技术指标。");
                useDetailText.setText("" +
                        "1.股价在移动平均线之上，乖离率为正；\n" +
                        "2.股价在移动平均线之下，乖离率为负；\n" +
                        "3.股价与移动平均线相交，乖离率为零；\n" +
                        "4.正的乖离率越大，表明短期股价涨幅过大，股价再度上涨的压力加大，股价受短线获利盘的打压而下跌的可能越大；\n" +
                        "5.负的乖离率越大，空头回补而使股价反弹的可能越大。");
                break;
            case "CCI":
                titleText.setText("CCI");
                introTextView.setText("CCI指标是测量股价是否已超出常态分布范围的技术指标。");
                useDetailText.setText(
                        "1.当CCI指标从下向上突破\ufe62100线而进入非常态区间时，表明股价脱离常态而进入异常波动阶段，中短线应及时买入，如果有比较大的成交量配合，买入信号则更为可靠；\n" +
                                "2.当CCI指标从上向下突破\ufe63100线而进入非常态区间时，表明股价的盘整阶段已经结束，将进入一个比较长的寻底过程，投资者应以持币观望为主；\n" +
                                "3.当CCI指标从上向下突破\ufe62100线而重新进入常态区间时，表明股价的上涨阶段可能结束，将进入一个比较长时间的盘整阶段，投资者应及时逢高卖出股票；\n" +
                                "4.当CCI指标从下向上突破\ufe63100线而重新进入常态区间时，表明股价的探底阶段可能结束，又将进入一个盘整阶段，投资者可以逢低少量买入股票；\n" +
                                "5.当CCI指标在\ufe63100线至\ufe62100线的常态区间运行时，投资者可以用KDJ、CCI等其他指标进行研判。");
                break;
            case "PSY":
                titleText.setText("PSY");
                introTextView.setText("PSY指标是研究投资者对股市涨跌产生心理波动的技术指标。");
                useDetailText.setText(
                        "1.PSY指标的取值始终是处在0\uff5e100之间，0值是PSY指标的下限极值，100是PSY指标的上限极值，50是多空双方的分界线；\n" +
                                "2.PSY值大于50为PSY指标的多方区域，说明N日内上涨的天数大于下跌的天数，多方占主导地位，投资者可持股待涨；\n" +
                                "3.PSY值小于50为PSY指标的空方区域，说明N日内上涨的天数小于下跌的天数，空方占主导地位，投资者宜持币观望；\n" +
                                "4.PSY在50左右徘徊，则反映近期股票指数或股价上涨的天数与下跌的天数基本相等，多空力量维持平衡，投资者以观望为主。");
                break;
            case "RSI":
                titleText.setText("RSI");
                introTextView.setText("RSI指标是根据一定时期内上涨点数和涨跌点数之和的比率制作出的一种技术指标。");
                useDetailText.setText(
                        "1.当6日RSI低于20时，行情进入超卖状态，这是看涨买入信号；\n" +
                                "2.当6日RSI超过80时，行情进入超买状态，这是看跌卖出信号；\n" +
                                "3.当6日RSI在低位向上穿越12日RSI时，形成RSI低位金叉，这是看涨买入信号；\n" +
                                "4.当6日RSI在高位向下穿越12日RSI时，形成RSI高位死叉，这是看跌卖出信号；\n" +
                                "5.当6日RSI连续两次下跌到同一位置获得支撑反弹时，形成RSI的双重底形态，这是看涨买入信号；\n" +
                                "6.当6日RSI连续两次上涨到同一位置里至阻力回落时，形成RSI的双重顶形态，这是看跌卖出信号；\n" +
                                "7.如果股价连创新低的同时RSI指标没有创新低就形成RSI指标底背离，底背离是看涨买入信号；\n" +
                                "8.如果股价连创新高的同时RSI指标不能创新高就形成RSI指标顶背离，顶背离是看跌卖出信号。");
                break;
            // Northbound holdings: shows the formula section, relabels its heading and sets the
            // formulas plus a note that the data lags by one day. The title is the type string
            // itself.
            case "陆股通持股":
                useItemsLayout.setVisibility(View.VISIBLE);
                useDetailLabelText.setVisibility(View.VISIBLE);
                useLabelText.setText("公式");
                titleText.setText(ktype);
                introTextView.setText("陆股通是指通过香港证券账户购买A股的通道，包括沪股通和深股通。");
                useDetailLabelText.setText("持股比例 = 陆股通持仓股数／流通股本\n" +
                        "持股量 = 截至昨日陆股通累计持股量\n" +
                        "*由于交易所在收盘后才公布陆股通持股的数据，所以该指标的数据会延迟一天。");
                useDetailText.setText("陆股通持股数据反映了北向资金的持股变化，因为投资门槛高，投资者一般为机构和专业投资者，一定程度能反映专业投资者对后市股价的态度。");
                break;
            // Southbound holdings, laid out the same way as the northbound case.
            case "港股通持股":
                useItemsLayout.setVisibility(View.VISIBLE);
                useDetailLabelText.setVisibility(View.VISIBLE);
                useLabelText.setText("公式");
                titleText.setText(ktype);
                introTextView.setText("港股通是指通过大陆证券账户购买港股的通道，包括港股通（沪）和港股通（深）。");
                useDetailLabelText.setText("持股比例 = 港股通持仓股数／流通股本\n" +
                        "持股量 = 截至昨日港股通累计持仓量\n" +
                        "*由于交易所在收盘后才公布港股通持股的数据，所以该指标的数据会延迟一天。");
                useDetailText.setText("港股通持股数据反映了南向资金的持股变化，因为投资门槛高，投资者一般为机构和专业投资者，一定程度能反映专业投资者对后市股价的态度。");
                break;
            // Margin balance difference: plain text only, with no formula section.
            case "两融差额":
                titleText.setText(ktype);
                introTextView.setText("两融差额 = 融资余额 - 融券余额。");
                useDetailText.setText("两融差额数据增大，说明市场做多情绪较高，股价越趋向于买方市场；反之，说明市场做多情绪下降，股价越趋向于卖方市场。");
                break;
            case "WR":
                titleText.setText("WR");
                introTextView.setText("WR指标又称威廉超买超卖指标，是一种分析市场短线买卖走势的技术指标。");
                useDetailText.setText("" +
                        "1.从WR的绝对取值方面考虑\n" +
                        "A.当WR高于80，即处于超卖状态，行情即将见底，应当考虑买进；\n" +
                        "B.当WR低于20，即处于超买状态，行情即将见顶，应当考虑卖出。\n" +
                        "2.从WR的曲线形状考虑\n" +
                        "A.在WR进入低位后（低于20），一般要回头，如果这时股价还继续上升，这就产生背离，是卖出的信号；\n" +
                        "B.在WR进入高位后（高于80），一般要反弹，如果这时股价还继续下降，这就产生背离，是买进的信号；\n" +
                        "C.WR连续几次撞顶（底），局部形成双重或多重顶（底），则是卖出（买进）的信号。");
                break;
            // The type key is the literal qk, and its title text is set separately below.
            case "qk":
                titleText.setText("k线缺口");
                introTextView.setText("跳空缺口是指股价在快速大幅变动中，相邻两根k线出现后一根k线的最低价高于前一根k线的最高价或后一根k线的最高价低于前一根k线的最低价的k线形态。");
                useDetailText.setText("" +
                        "1.普通缺口\n" +
                        "普通缺口一般出现在股价波动范围不大的整理形态中，当股价暂时出现跳空缺口后，一般都不会导致股价当时形态和趋势的明显改变，短时间内的走势仍是继续维持盘整的格局。从统计数据来看，这种缺口在3个交易日内都会被回补。\n" +
                        "2.突破缺口\n" +
                        "突破缺口一般出现在股价打破盘整的初期，当突破缺口出现后，股价会迅速脱离整理状态或当时的成交密集区，一般情况下，突破缺口在3个交易日内，甚至在较长时间内都不会被轻易回补。\n" +
                        "3.持续缺口\n" +
                        "持续缺口一般出现在行情的加速过程中，同时较少有密集成交形态相伴随。由于持续缺口对行情有助长助跌的作用，因此也一样不会被轻易回补。投资者应该注意的是如果此前已有突破缺口出现，在极端的情况下有时会产生2个以上的持续缺口。\n" +
                        "4.衰竭缺口\n" +
                        "当趋势行情即将接近尾声时，由于有多方力量的集中消耗性释放或空方的恐慌性抛售，因而会出现衰竭缺口。但衰竭缺口与上述的突破缺口和持续缺口不同，一般很快会在短时间内被回补，同时也常伴随原有市场趋势的结束和一个新的整理形态的开始。");
                break;
            // The valuation types PE, PB, PS and PCF show the formula section without changing its
            // heading text.
            case "PE":
                useItemsLayout.setVisibility(View.VISIBLE);
                useDetailLabelText.setVisibility(View.VISIBLE);
                titleText.setText("PE");
                introTextView.setText("市盈率（PE）是指股价与每股盈利的比率，是反映企业盈利能力的重要估值指标。");
                useDetailLabelText.setText("市盈率 = 股票在指定交易日期的总市值／归属母公司股东的净利润（TTM）");
                useDetailText.setText("可以通过PE指标查看股票市盈率的历史区间，判断当前估值高低，一般来说市盈率越低，投资价值越高。");
                break;
            case "PB":
                useItemsLayout.setVisibility(View.VISIBLE);
                useDetailLabelText.setVisibility(View.VISIBLE);
                titleText.setText("PB");
                introTextView.setText("市净率（PB）是指股价与每股净资产的比率，是反映企业资产价值的重要估值指标。");
                useDetailLabelText.setText("市净率 = 股票在指定交易日期的总市值／最新公告归属母公司股东权益");
                useDetailText.setText("可以通过PB指标查看股票市净率的历史区间，判断当前估值高低，一般来说市净率越低，投资价值越高；\n" +
                        "市净率适用于对周期性行业公司进行估值，在行业周期变化中，每股净资产相对于每股盈利要稳定得多，因此市净率相对于市盈率也要稳定得多；尤其适用于公司股\n" +
                        "本的市场价值完全取决于有形账面值的行业，如银行和房地产行业。");
                break;
            case "PS":
                useItemsLayout.setVisibility(View.VISIBLE);
                useDetailLabelText.setVisibility(View.VISIBLE);
                titleText.setText("PS");
                introTextView.setText("市销率（PS）又称为收入乘数，是指股价与每股营业收入的比率，是反映企业营收能力的重要估值指标。");
                useDetailLabelText.setText("市销率 = 股票在指定交易日期的总市值／营业总收入（TTM）");
                useDetailText.setText("可以通过PS指标查看股票市销率的历史区间，判断当前估值高低，一般来说市销率越低，投资价值越高；\n" +
                        "市销率适用于对亏损成长型公司进行估值，尽管公司目前盈利可能为负，但公司在不断扩张，营收在不断增长，盈利只是时间问题，如亚马逊、京东等。");
                break;
            case "PCF":
                useItemsLayout.setVisibility(View.VISIBLE);
                useDetailLabelText.setVisibility(View.VISIBLE);
                titleText.setText("PCF");
                introTextView.setText("市现率（PCF）是指股价与每股经营现金流量的比率，是反映企业盈利质量的重要估值指标。");
                useDetailLabelText.setText("市现率 = 股票在指定交易日期的总市值／经营活动产生的现金流量（TTM）");
                useDetailText.setText("可以通过PCF指标查看股票市现率的历史区间，判断当前估值高低，一般来说市现率越低，表明上市公司经营现金流状况越好，经营压力越小，投资价值越高。");
                break;
            // Total market value shows only the formula; the usage section and its text are
            // hidden.
            case "总市值":
                useItemsLayout.setVisibility(View.VISIBLE);
                useDetailLabelText.setVisibility(View.VISIBLE);
                useLayout.setVisibility(View.GONE);
                useDetailText.setVisibility(View.GONE);
                titleText.setText("总市值");
                introTextView.setText("总市值是指在某特定时间内总股本数乘以当时股价得出的股票总价值。");
                useDetailLabelText.setText("总市值 = 股票在指定交易日期的收盘价 × 截止当日公司总股本");
                break;

        }

    }


    /**
     * In night mode this sets the night style directly and skips the base implementation;
     * otherwise it defers to BaseActivity.
     */
    @Override
    protected void applyTheme() {

        // 夜间模式使用专用主题
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    /**
     * The explanation scrolls sideways in places, so swiping back starts only at the left edge.
     */
    private void initViews() {
        enableSwipeBackFromEdge();
    }
}
