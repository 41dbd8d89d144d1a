/*
 * Builds an editor for a stock-screening strategy. Each group in the StrateGyData becomes a titled
 * row of option cells, and a cell is selected by a direct tap, by a bottom-sheet dialog with
 * wheels or a custom range, or by an industry or region picker activity. Every selection writes a
 * "key=value" requestString on its option and sets hasSelected, which refreshSelectUI mirrors into
 * checkList. refreshStockCountData turns those strings into query parameters and shows the
 * returned count in the bottom bar. View tags tie a cell to its option: "i_j" marks group i option
 * j, and the Integer i marks that group's count label. Cached selections must be applied before
 * initUI so they are drawn and counted.
 */
package com.sollenex.android.stock.stockselector.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.widget.BottomDialog;
import com.sollenex.android.common.widget.StrategyFlowLayout;
import com.sollenex.android.common.widget.XmlCustomLinearLayout;
import com.sollenex.android.common.widget.wheel.view.WheelLoopView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.adapter.StrategyWheelAdapter;
import com.sollenex.android.stock.model.ScreenerBean;
import com.sollenex.android.stock.model.StrategyRequestData;
import com.sollenex.android.stock.stockselector.IndustrySelectListActivity;
import com.sollenex.android.stock.stockselector.RegionSelectListActivity;
import com.sollenex.android.stock.stockselector.StockSelectorResultActivity;
import com.sollenex.android.stock.stockselector.bean.CacheStrategyData;
import com.sollenex.android.stock.stockselector.bean.Contact;
import com.sollenex.android.stock.stockselector.bean.CreateStrategyData;
import com.sollenex.android.stock.stockselector.bean.RegionCityBean;
import com.sollenex.android.stock.stockselector.bean.StockQueryParams;
import com.sollenex.android.stock.stockselector.cache.StrategyCacheUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * 新建策略标签
 */

public class CreateStrategyFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onViewCreated; both sides must use the
     * same constant or the value comes back null or at its default.
     */
    public static final String EXTRA_STRSTEGEY = "extra_strategy";
    public static final String CATEGOTY = "categoty";
    public static final String STRATEG_ID = "strateg_id";
    public static final String NAME = "name";
    public static final String EXTRA_CACHE_STRSTEGEY = "extra_cache_strategy";
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * onActivityResult tells the two picker results apart only by these request codes, so they
     * must stay distinct.
     */
    public static final int RECODE_INDUSTRY = 10; //选择行业requestCode
    public static final int RECODE_REGION = 11; //选择地区requestCode
    /**
     * Joins group and option indexes into cell tags such as "2_1". refreshSelectNumber,
     * setIndustriesDataDes and setRegionDataDes split tags back on it.
     */
    public static final String SEPARATOR = "_";
    /**
     * Separates key from value in each option's requestString. refreshStockCountData splits on it
     * and uses the first two pieces as parameter name and value.
     */
    public static final String SEPARATOR_EQUALS = "=";

    /**
     * Pixel width of one option cell: the screen width less 24dp, divided by three. For example, a
     * 1080px screen at density 3 gives (1080 - 72) / 3 = 336.
     */
    private float childWidth;
    private View fragementView;
    /**
     * Market keyword used as the query keyword, passed to the industry picker and the result
     * activity, and put on every analytics event; replaced by the argument in onViewCreated.
     */
    private String categoty = "cn";
    /**
     * Strategy id and name are only forwarded to the result activity when the result button is
     * tapped.
     */
    public String strategId = "";
    public String name = "";

    private LinearLayout llContent;
    /**
     * Theme colors read by index through getResourceId: 0 is the plain text color in the span
     * strings, 1 the disabled result-button background, 2 the disabled result-button text. The
     * order in obtainStyledAttributes must match these indexes.
     */
    private TypedArray typeArray = null;
    private RelativeLayout rlBottom;
    private TextView tvResultCount;
    private TextView tvResult;

    private CreateStrategyData.StrateGyData data;
    private CacheStrategyData cacheData;
    /**
     * Insertion order follows the order in which options were first selected. refreshSelectUI is
     * the only place that adds to or removes from this list, keyed on each option's hasSelected
     * flag.
     */
    private LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> checkList = new LinkedList<>(); //已选择选项列表
    /**
     * Filled by applyCachedOptions with the options restored from the cache, and only used to seed
     * checkList.
     */
    private LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> cacheList = new LinkedList<>(); //缓存列表

    /**
     * Stores every input as an argument rather than a field; onViewCreated reads them back.
     */
    public static CreateStrategyFragment newInstance(CreateStrategyData.StrateGyData data, CacheStrategyData cachedata, String flag, String strategId, String name) {
        CreateStrategyFragment fragment = new CreateStrategyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_STRSTEGEY, data);
        bundle.putSerializable(EXTRA_CACHE_STRSTEGEY, cachedata);
        bundle.putString(CATEGOTY, flag);
        bundle.putString(STRATEG_ID, strategId);
        bundle.putString(NAME, name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only the static views are bound here; the option rows are built in onViewCreated after
        // the arguments are read.
        fragementView = inflater.inflate(R.layout.fragment_create_strategy, container, false);
        llContent = (LinearLayout) fragementView.findViewById(R.id.ll_content);
        rlBottom = (RelativeLayout) fragementView.findViewById(R.id.rl_bottom);
        tvResultCount = (TextView) fragementView.findViewById(R.id.tv_result_count);
        tvResult = (TextView) fragementView.findViewById(R.id.tv_result);

        // clickListener is created by a field initializer, so it already exists when this runs.
        tvResult.setOnClickListener(clickListener);

        return fragementView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        data = (CreateStrategyData.StrateGyData) getArguments().getSerializable(EXTRA_STRSTEGEY);
        cacheData = (CacheStrategyData) getArguments().getSerializable(EXTRA_CACHE_STRSTEGEY); //缓存的策略数据，如果不为空，选择项要结合缓存的数据来显示
        // Falls back to "cn" when no market flag was passed.
        categoty = getArguments().getString(CATEGOTY, "cn");
        strategId = getArguments().getString(STRATEG_ID);
        name = getArguments().getString(NAME);

        // With no groups there is nothing to edit, so the host activity is finished; the return
        // keeps initUI from running on empty data.
        if (data == null || data.getList() == null || data.getList().size() <= 0) {
            getActivity().finish();
            return;
        }
        // Must run before initUI. It returns the data with cached selections applied and fills
        // cacheList, so refreshSelectUI can draw those options as selected.
        data = StrategyCacheUtils.applyCachedOptions(cacheList, data, cacheData);

        // Seeding checkList now lets the first count request in initUI include the restored
        // options. refreshSelectUI checks contains before adding, so no duplicates result.
        this.checkList.addAll(cacheList);

        // The order of these three attributes fixes the indexes 0, 1 and 2 used with typeArray
        // elsewhere.
        typeArray = this.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_blk_level4, R.attr.attr_color_level1, R.attr.attr_color_level2});
        // flowlayout
        childWidth = (float) (DensityUtil.getScreenWidth(getContext()) - (int) DensityUtil.dipToPx(getContext(), 24)) / 3;
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        // Builds every row and then sends one count request.
        initUI(data);
    }

    /**
     * 初始化视图
     */
    private void initUI(CreateStrategyData.StrateGyData data) {
        // One row per group. The group index i becomes the Integer tag of the row's count label,
        // and each option cell gets the String tag "i_j". refreshSelectUI and refreshSelectNumber
        // find views only through these tags, so tags and attachment must come first.
        for (int i = 0; i < data.getList().size(); i++) {
            final CreateStrategyData.StrateGyData.ListBean listBean = data.getList().get(i);

            // The root is passed only so the item gets layout params; attachToRoot is false and
            // the row is added to llContent explicitly.
            View layout = LayoutInflater.from(getContext()).inflate(R.layout.fragment_create_strategy_item, (ViewGroup) fragementView, false);
            llContent.addView(layout);

            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            TextView tvRight = (TextView) layout.findViewById(R.id.tv_right);

            tvTitle.setText(listBean.getTitle());
            // An Integer tag, not a String, so findViewWithTag(i) in refreshSelectNumber matches
            // it by Integer equality.
            tvRight.setTag(i);

            StrategyFlowLayout flowLayout = (StrategyFlowLayout) layout.findViewById(R.id.fl_layout);
            for (int j = 0; j < listBean.getOptions().size(); j++) {
                final CreateStrategyData.StrateGyData.ListBean.OptionsBean option = listBean.getOptions().get(j);
                View contentLayout = LayoutInflater.from(getContext()).inflate(R.layout.fragment_create_strategy_flowlayout_item, flowLayout, false);
                // For example, the fourth option of the second group gets the tag "1_3".
                final String tag = String.valueOf(i) + SEPARATOR + String.valueOf(j);
                contentLayout.setTag(tag);

                RelativeLayout rlLayout = (RelativeLayout) contentLayout.findViewById(R.id.rl_flow_item);
                XmlCustomLinearLayout llLayout = (XmlCustomLinearLayout) contentLayout.findViewById(R.id.ll_flow_item);

                // The outer cell takes the full childWidth and the inner box is 10dp narrower. At
                // density 3 a 336px cell holds a 306px box.
                LinearLayout.LayoutParams rlLinearParams = (LinearLayout.LayoutParams) rlLayout.getLayoutParams();
                rlLinearParams.width = (int) childWidth;
                rlLayout.setLayoutParams(rlLinearParams);

                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) llLayout.getLayoutParams();
                rlParams.width = (int) (childWidth - DensityUtil.dipToPx(getContext(), 10));
                llLayout.setLayoutParams(rlParams);

                // The cell must be attached before refreshSelectUI, which looks it up through
                // fragementView by tag and returns early if it is missing.
                flowLayout.addView(contentLayout);


                // 根据选中与否，设置item样式
                refreshSelectUI(option, tag);
            }
            // refreshSelectNumber reads only the part before "_", so "i_0" names group i whatever
            // its options are.
            refreshSelectNumber(data, String.valueOf(i) + SEPARATOR + "0");
        }
        refreshStockCountData();
    }

    /**
     * 设置item选择样式
     *
     * @param option 选项
     * @param tag    视图标签
     */
    private void refreshSelectUI(final CreateStrategyData.StrateGyData.ListBean.OptionsBean option, final String tag) {
        // If no view carries the tag, the method returns before touching checkList or the option.
        View view = fragementView.findViewWithTag(tag);
        if (view == null) {
            return;
        }
        XmlCustomLinearLayout llLayout = (XmlCustomLinearLayout) view.findViewById(R.id.ll_flow_item);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_flow_title);
        TextView tvDes = (TextView) view.findViewById(R.id.tv_flow_des);
        RelativeLayout rlClose = (RelativeLayout) view.findViewById(R.id.rl_flow_close);

        tvTitle.setText(option.getTitle());
        // The hasSelected flag decides both the look and checkList membership. When it is
        // unselected, the option is dropped from the list, the close button and description are
        // hidden, and theme colors are used.
        if (!option.isHasSelected()) {
            option.setHasSelected(false);
            if (checkList.contains(option)) {
                checkList.remove(option);
            }
            rlClose.setVisibility(View.GONE);
            tvDes.setVisibility(View.GONE);
            tvTitle.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_blk_level1, this.getContext().getTheme()));
            llLayout.setDefaultBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_event_filter, this.getContext().getTheme()));
        } else {
            // When it is selected, the option is added once, the close button is shown, the
            // description is shown only when non-empty, and the cell uses white text on primary
            // blue.
            option.setHasSelected(true);
            if (!checkList.contains(option)) {
                checkList.add(option);
            }
            rlClose.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(option.getSubOptionDesc())) {
                tvDes.setVisibility(View.GONE);
            } else {
                tvDes.setVisibility(View.VISIBLE);
            }
            tvDes.setText(option.getSubOptionDesc());
            tvTitle.setTextColor(Color.WHITE);
            llLayout.setDefaultBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));

        }

        // The listener is replaced on every refresh and captures the current option and tag.
        // subOptionsType 1 or 2 opens the dialog, 3 opens a picker activity and 0 selects at once;
        // any other value only records the click event.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventClickProperty(option.getTitle());
                if (option.getSubOptionsType() == 2 || option.getSubOptionsType() == 1) { //带二级三级等，弹框选择
                    showSelectDialog(option, tag);
                } else if (option.getSubOptionsType() == 3) { //跳页面，选择地区或行业等
                    // Only the "industry_code" key goes to the industry picker; every other type-3
                    // option goes to the region picker.
                    if (option.getRequestKey().equals("industry_code")) {
                        StringBuilder industriesCode = new StringBuilder();
                        if (option.getIndustriesArray() != null && option.getIndustriesArray().size() > 0) {
                            for (Contact contact : option.getIndustriesArray()) {
                                // The previously chosen codes are joined with "," and passed to
                                // the picker, which matches each as a whole code.
                                if (industriesCode.length() > 0) {
                                    industriesCode.append(",");
                                }
                                industriesCode.append(contact.getEncode());
                            }
                        }
                        // The tag goes to the picker, and onActivityResult reads a "tag" extra
                        // from the result to find this option again.
                        Intent intent = IndustrySelectListActivity.newIntent(getContext(), tag, categoty, industriesCode.toString());
                        startActivityForResult(intent, RECODE_INDUSTRY);
                    } else {
                        // The region picker receives one string built by appending each previously
                        // chosen city code.
                        StringBuilder codes = new StringBuilder();
                        if (option.getAreaArray() != null && option.getAreaArray().size() > 0) {
                            for (RegionCityBean city : option.getAreaArray()) {
                                codes.append(city.getCode());
                            }
                        }
                        Intent intent = RegionSelectListActivity.newIntent(getContext(), tag, codes.toString());
                        startActivityForResult(intent, RECODE_REGION);
                    }
                } else if (option.getSubOptionsType() == 0) { //不选择，直接点击
                    // A direct option always requests its key with value 1 and clears its
                    // description. If the stored requestString already equals that, for example
                    // after a cache restore, the cell and group count redraw but no count request
                    // is sent.
                    option.setHasSelected(true);
                    option.setSubOptionDesc("");
                    Boolean isCacheChange = true;
                    String requestString = option.getRequestKey() + SEPARATOR_EQUALS + "1";
                    if (requestString.equals(option.getRequestString())) { //相同的筛选字符串认定为与缓存一致，不用重新翻页. 比如行业和地区，之前选过，现在又选，就可以认为与上次一致
                        isCacheChange = false;
                    } else {
                        option.setRequestString(requestString);
                    }
                    refresh(option, tag, isCacheChange);
                    eventSelectProperty(option.getTitle());
                }
            }
        });


        // Closing clears the option's selection fields, then refresh redraws the cell as
        // unselected, removes it from checkList and always requests a new count.
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDefaultOptionsData(option);
                eventClosedProperty(option.getTitle());
                refresh(option, tag, true);
            }
        });
    }

    /**
     * 刷新三级标题的已选数量
     *
     * @param data 数据
     * @param tag  标签
     */
    public void refreshSelectNumber(CreateStrategyData.StrateGyData data, String tag) {
        // Only the group index before the first "_" is used. A non-numeric prefix makes
        // Integer.valueOf throw, and the method returns without change.
        String[] array = tag.split(SEPARATOR);
        if (array.length <= 0) {
            return;
        }
        String firstTag = "";
        int i = 0;
        try {
            firstTag = array[0];
            i = Integer.valueOf(firstTag);
        } catch (Exception e) {
            return;
        }
        if (data == null || data.getList() == null || data.getList().size() <= 0 || data.getList().size() < i) {
            return;
        }

        CreateStrategyData.StrateGyData.ListBean listBean = data.getList().get(i);
        // Counts selected options in this group from their hasSelected flags, not from checkList.
        int num = 0;
        if (listBean.getOptions().size() > 0) {

            for (CreateStrategyData.StrateGyData.ListBean.OptionsBean option : listBean.getOptions()) {
                if (option.isHasSelected()) {
                    num++;
                }
            }
        }
        // Autoboxes i to Integer to match the tag set on the row's count label in initUI.
        View selectV = fragementView.findViewWithTag(i);
        if (selectV != null && selectV instanceof TextView) {
            // For example, two selected options give "已选择 2 项" with only the 2 in primary blue;
            // when the count is zero the label is hidden.
            if (num > 0) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(handleIndicatorStr("已选择 ", typeArray.getResourceId(0, 0)));
                spannableStringBuilder.append(handleIndicatorStr(String.valueOf(num), R.color.primary_blue));
                spannableStringBuilder.append(handleIndicatorStr(" 项", typeArray.getResourceId(0, 0)));
                ((TextView) selectV).setText(spannableStringBuilder);
                selectV.setVisibility(View.VISIBLE);
            } else {
                selectV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据筛选结果刷新页面
     */
    private void refreshSelectResult(String resultCount) {
        // Recreates the list if it is null, so the size reads below cannot fail.
        if (checkList == null) {
            checkList = new LinkedList<>();
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(handleIndicatorStr("已选 ", typeArray.getResourceId(0, 0)));
        spannableStringBuilder.append(handleIndicatorStr(String.valueOf(checkList.size()), R.color.primary_blue));
        spannableStringBuilder.append(handleIndicatorStr(" 项，选出 ", typeArray.getResourceId(0, 0)));
        // With nothing selected the count shows 0, whatever the server returned.
        spannableStringBuilder.append(handleIndicatorStr(checkList.size() == 0 ? "0" : resultCount, R.color.primary_blue));
        spannableStringBuilder.append(handleIndicatorStr(" 只股票", typeArray.getResourceId(0, 0)));

        tvResultCount.setText(spannableStringBuilder);

        // The result button is enabled only while at least one option is selected. Its disabled
        // colors come from typeArray indexes 1 and 2.
        if (checkList.size() > 0) {
            tvResult.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
            tvResult.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tvResult.setEnabled(true);
        } else {
            tvResult.setBackgroundColor(ContextCompat.getColor(getContext(), typeArray.getResourceId(1, 0)));
            tvResult.setTextColor(ContextCompat.getColor(getContext(), typeArray.getResourceId(2, 0)));
            tvResult.setEnabled(false);
        }
    }

    /**
     * 重置选项的已选数据
     *
     * @param option 比如要对最低股价进行重置，就要把最低股价对应的option对象传进来
     */
    private void resetDefaultOptionsData(CreateStrategyData.StrateGyData.ListBean.OptionsBean option) {
        // A null option is ignored.
        if (option == null) {
            return;
        }
        // Clears what the dialog and industry picker write: industries, description, request
        // string, custom range (back to "0"), both wheel rows and the edited flag. hasSelected is
        // cleared last, so the next refreshSelectUI drops the option from checkList.
        option.setIndustriesArray(null);
        option.setSubOptionDesc("");
        option.setRequestString("");
        option.setMaxCustomValue("0");
        option.setMinCustomValue("0");
        option.setPickerSelectedRow1(0);
        option.setPickerSelectedRow2(0);
        option.setHasEditedSubOption(false);
        option.setHasSelected(false);
    }

    /**
     * 弹框选择三级菜单
     */
    private BottomDialog bottomDialog;

    /**
     * Any dialog still held is dismissed and released before a new one is built, so only one
     * dialog is referenced at a time.
     */
    public void showSelectDialog(final CreateStrategyData.StrateGyData.ListBean.OptionsBean option, final String tag) {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
        bottomDialog = new BottomDialog(getActivity(), R.style.BottomSheetEdit);
        View dialogView = View.inflate(getContext(), R.layout.strategy_select_dialog, null);
        initSelectDialogView(dialogView, tag, option);
        bottomDialog.setContentView(dialogView);
        bottomDialog.setHideable(false);
        bottomDialog.show();
    }

    /**
     * The dialog has two panes, the wheel pane llSelect and the custom range pane llCustom. The
     * cancel button's text doubles as the mode flag: "返回" means the custom pane is showing, and
     * both the OK and cancel handlers branch on it.
     */
    private void initSelectDialogView(View dialogView, final String tag, final CreateStrategyData.StrateGyData.ListBean.OptionsBean option) {
        final TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_strategy_dialog_ok);
        final TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_strategy_dialog_cancel);
        final TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_strategy_dialog_title);
        final TextView tvCustom = (TextView) dialogView.findViewById(R.id.tv_custom_select);
        final LinearLayout llSelect = (LinearLayout) dialogView.findViewById(R.id.ll_strategy_select);
        final LinearLayout llCustom = (LinearLayout) dialogView.findViewById(R.id.ll_strategy_custom);
        final EditText etStart = (EditText) dialogView.findViewById(R.id.et_start);
        final EditText etEnd = (EditText) dialogView.findViewById(R.id.et_end);
        final TextView tvUnitStart = (TextView) dialogView.findViewById(R.id.tv_unit_start);
        final TextView tvUnitEnd = (TextView) dialogView.findViewById(R.id.tv_unit_end);

        final WheelLoopView wlFirstChild = (WheelLoopView) dialogView.findViewById(R.id.wv_select);
        final WheelLoopView wlSecondChild = (WheelLoopView) dialogView.findViewById(R.id.wv_select_two);

        etStart.setFilters(new InputFilter[]{new DecimalInputFilter()}); //自定义输入的时候过滤点的使用
        etEnd.setFilters(new InputFilter[]{new DecimalInputFilter()}); //自定义输入的时候过滤点的使用

        // Both unit labels show the option's units; the OK handler reads the end label's text when
        // it builds the range strings.
        tvTitle.setText(option.getTitle());
        tvUnitStart.setText(option.getUnits());
        tvUnitEnd.setText(option.getUnits());

        if (option.isHasEditedSubOption()) { //如果已经编辑过，则展示编辑的字段
            llSelect.setVisibility(View.GONE);
            llCustom.setVisibility(View.VISIBLE);
            tvCancel.setText("返回");

            etStart.setText(option.getMinCustomValue());
            etEnd.setText(option.getMaxCustomValue());
            // An option with a saved custom range reopens in the custom pane with its values and
            // the keyboard up.
            showKeyboard(getContext(), etStart);
        }

        wlFirstChild.setCyclic(false);
        wlFirstChild.setAdapter(new StrategyWheelAdapter(option.getSubOptionsLevel1()));
        // Restores the wheel to the row saved by the last OK, or row 0 after a reset.
        wlFirstChild.setCurrentItem(option.getPickerSelectedRow1());

        if (option.getSubOptionsType() == 2) { //如果有二级联动
            wlSecondChild.setVisibility(View.VISIBLE);
            wlSecondChild.setCyclic(false);
            wlSecondChild.setAdapter(new StrategyWheelAdapter(option.getSubOptionsLevel2()));
            wlSecondChild.setCurrentItem(option.getPickerSelectedRow2());
        }

        if (option.isCanEditSubOptions()) { //如果有自定义设置项
            tvCustom.setVisibility(View.VISIBLE);
        } else {
            tvCustom.setVisibility(View.GONE);
        }

        tvOk.setOnClickListener(new View.OnClickListener() { //点击确定
            @Override
            public void onClick(View v) {
                // Starts true, so the count is requested again unless the new request string
                // equals the one already stored.
                Boolean isCacheChange = true;
                if (tvCancel.getText().toString().equals("返回")) { //自定义部分
                    String startStr = etStart.getText().toString();
                    String endStr = etEnd.getText().toString();
                    // Validation runs only when both ends are filled. Non-numeric text shows
                    // 请输入数字, and start >= end (for example 10 and 5) shows the order message. Both
                    // paths return before dismiss, so the dialog stays open.
                    if (!TextUtils.isEmpty(startStr) && !TextUtils.isEmpty(endStr)) {
                        try {
                            Double start = Double.valueOf(startStr);
                            Double end = Double.valueOf(endStr);
                            if (start >= end) {
                                ToastUtil.show("左侧数字需小于右侧数字");
                                return;
                            }
                        } catch (Exception e) {
                            if (!TextUtils.isEmpty(startStr) || !TextUtils.isEmpty(endStr)) {
                                ToastUtil.show("请输入数字");
                                return;
                            }
                        }
                    }
                    //取消
                    Boolean isCanceled = option.isHasEditedSubOption() && TextUtils.isEmpty(startStr) && TextUtils.isEmpty(endStr);
                    // Emptying both fields of a range that was saved before resets the option, and
                    // refresh removes it from checkList.
                    if (isCanceled) { //之前编辑过，当前两者都为空视为取消
                        resetDefaultOptionsData(option);
                        refresh(option, tag, isCacheChange);
                    } else {
                        // If both fields are empty and the option was never edited, neither branch
                        // runs, and OK only closes the dialog.
                        if (!TextUtils.isEmpty(startStr) || !TextUtils.isEmpty(endStr)) { //只要有一个输入，就算已选中，计数加一
                            String requestKey = option.getRequestKey();
                            // desc is the text shown under the title and quest is the value sent
                            // to the server. Both are built by StrategyCacheUtils from the two
                            // inputs and the unit, and one end may be empty.
                            String desc = StrategyCacheUtils.buildRangeText(startStr, endStr, tvUnitEnd.getText().toString());
                            String quest = StrategyCacheUtils.formatRange(startStr, endStr, tvUnitEnd.getText().toString());
                            String requestString = requestKey + SEPARATOR_EQUALS + quest;
                            if (requestString.equals(option.getRequestString())) { //相同的筛选字符串认定为与缓存一致，不用重新翻页. 比如行业和地区，之前选过，现在又选，就可以认为与上次一致
                                isCacheChange = false;
                            }
                            eventSelectCustomProperty(option.getTitle());
                            // The typed strings are saved so that reopening the dialog shows the
                            // custom pane with them.
                            option.setHasEditedSubOption(true);
                            option.setMinCustomValue(startStr);
                            option.setMaxCustomValue(endStr);
                            option.setRequestString(requestString);
                            option.setSubOptionDesc(desc);
                            option.setHasSelected(true);
                            refresh(option, tag, isCacheChange);
                        }
                    }
                } else { //非自定义部分
                    // The description is the level-1 item text, followed by the level-2 text for
                    // type 2. The request value comes from the level-2 item when present,
                    // otherwise from level 1. The key always comes from the level-1 item.
                    StringBuilder sb = new StringBuilder();
                    // The wheel's current item indexes straight into the level-1 list that its
                    // adapter was built from.
                    StrategyRequestData parent = option.getSubOptionsLevel1().get(wlFirstChild.getCurrentItem());
                    sb.append(parent.getChildItem());
                    String requestValue;
                    if (option.getSubOptionsType() == 2) {
                        StrategyRequestData child = option.getSubOptionsLevel2().get(wlSecondChild.getCurrentItem());
                        sb.append(child.getChildItem());
                        requestValue = child.getRequestValue();
                    } else {
                        requestValue = parent.getRequestValue();
                    }
                    String desc = sb.toString();
                    String requestKey = parent.getRequestKey();

                    // Choosing from the wheels leaves custom mode, so the next open shows the
                    // wheel pane.
                    option.setHasEditedSubOption(false);
                    option.setPickerSelectedRow1(wlFirstChild.getCurrentItem());
                    // Both wheel positions are saved so the next dialog for this option starts on
                    // them.
                    option.setPickerSelectedRow2(wlSecondChild.getCurrentItem());

                    eventSelectProperty(option.getTitle());

                    String requestString = requestKey + SEPARATOR_EQUALS + requestValue;
                    if (requestString.equals(option.getRequestString())) { //相同的筛选字符串认定为与缓存一致，不用重新翻页. 比如行业和地区，之前选过，现在又选，就可以认为与上次一致
                        isCacheChange = false;
                    }
                    option.setRequestString(requestString);
                    option.setSubOptionDesc(desc);
                    option.setHasSelected(true);
                    refresh(option, tag, isCacheChange);
                }
                // Every path that did not return above closes the dialog, including the one where
                // nothing was saved.
                dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() { //点取消
            @Override
            public void onClick(View v) {
                if (tvCancel.getText().toString().equals("返回")) { //切换回下拉选择界面
                    tvCancel.setText("取消");
                    llSelect.setVisibility(View.VISIBLE);
                    llCustom.setVisibility(View.GONE);
                    // Going back to the wheels hides the keyboard but keeps the typed values in
                    // the fields.
                    hideKeyboard(getContext(), etStart);
                } else {//收起dialog
                    CreateStrategyFragment.this.dismiss();
                }
            }
        });

        tvCustom.setOnClickListener(new View.OnClickListener() { //点自定义
            @Override
            public void onClick(View v) {
                // Switches to the custom pane by setting the mode text; the fields keep whatever
                // they held.
                tvCancel.setText("返回");
                llSelect.setVisibility(View.GONE);
                llCustom.setVisibility(View.VISIBLE);
                showKeyboard(getContext(), etStart);
            }
        });
    }


    /**
     * 刷新页面
     *
     * @param option          item
     * @param tag             标签
     * @param isRefreshResult 数量选中项是否重新请求当前的选中策略返回stockcount
     */
    private void refresh(CreateStrategyData.StrateGyData.ListBean.OptionsBean option, String tag, Boolean isRefreshResult) {
        // The order matters. refreshSelectUI updates checkList first, then the group count is
        // redrawn, and only then does the optional count request read checkList.
        refreshSelectUI(option, tag);
        refreshSelectNumber(data, tag);
        if (isRefreshResult) { //如果与缓存不一致，刷新数量
            refreshStockCountData();
        }
    }

    /**
     * Returning null keeps the typed text unchanged. When source equals ".", an empty field or a
     * lone "-" gets "0." instead, and a "." is dropped if the field already has one; for example,
     * typing "." into "1.5" inserts nothing.
     */
    public static class DecimalInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals(".")) {
                if (dest.toString().length() == 0 || dest.toString().equals("-")) {
                    return "0.";
                }
            }
            if ((dest.toString().contains(".")) && (source.equals("."))) {
                return "";
            }
            return null;
        }
    }

    /**
     * Dismisses the dialog but keeps the reference; showSelectDialog releases it before building
     * the next one.
     */
    public void dismiss() {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }

    /**
     * 弹出键盘
     */
    public static void showKeyboard(final Context context, final EditText editText) {
        // Focus is taken at once. The soft input is shown 100 ms later on the main-thread worker,
        // with the cursor then moved to the end of the text.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
                editText.setSelection(editText.getText().length());
            }

        }, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks to hide the keyboard only when the input method manager reports it is active.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }


    /**
     * Returns the live list, so callers see later selection changes and any change they make
     * affects the next count request.
     */
    public LinkedList<CreateStrategyData.StrateGyData.ListBean.OptionsBean> getCheckList() {
        return checkList;
    }

    /**
     * 设置行业输入框
     *
     * @param contacts ArrayList<Contact>
     * @param tag      标签
     */
    public void setIndustriesDataDes(ArrayList<Contact> contacts, String tag) {
        // Needs both indexes; for example "2_1" means group 2, option 1. A parse failure or a
        // missing group or option list returns without change.
        String[] array = tag.split(SEPARATOR);
        if (array.length <= 1) {
            return;
        }
        String firstTag = "";
        String secondTag = "";
        int firstI = 0;
        int secondI = 0;
        try {
            firstTag = array[0];
            secondTag = array[1];
            firstI = Integer.valueOf(firstTag);
            secondI = Integer.valueOf(secondTag);
        } catch (Exception e) {
            return;
        }
        if (data == null || data.getList() == null || data.getList().size() <= 0 || data.getList().size() < firstI) {
            return;
        }
        if (data.getList().get(firstI) == null || data.getList().get(firstI).getOptions() == null) {
            return;
        }

        if (data.getList().get(firstI).getOptions().size() < secondI) {
            return;
        } else {
            // Names are joined with "、" for the description and codes with "," for the request, so
            // codes A and B give "key=A,B".
            StringBuilder sb = new StringBuilder();
            StringBuilder code = new StringBuilder();
            boolean hasLunched = false;
            for (int index = 0; index < contacts.size(); index++) {
                Contact contact = contacts.get(index);
                if (hasLunched) {
                    sb.append("、");
                    code.append(",");
                }
                sb.append(contact.getName());
                code.append(contact.getEncode());
                hasLunched = true;
            }
            CreateStrategyData.StrateGyData.ListBean.OptionsBean option = data.getList().get(firstI).getOptions().get(secondI);
            // The picked contacts are stored so the next picker launch receives their codes as the
            // current choice.
            option.setIndustriesArray(contacts);
            option.setSubOptionDesc(sb.toString());
            Boolean isCacheChange = true;
            String requestString = option.getRequestKey() + SEPARATOR_EQUALS + code.toString();
            if (requestString.equals(option.getRequestString())) { //相同的筛选字符串认定为与缓存一致，不用重新翻页. 比如行业和地区，之前选过，现在又选，就可以认为与上次一致
                isCacheChange = false;
            } else {
                option.setRequestString(requestString);

            }
            //判断当前已选中条件是否为空
            if (TextUtils.isEmpty(sb)) {
                // An empty pick leaves the option unselected, and refresh then removes it from
                // checkList.
                option.setHasSelected(false);
            } else {
                option.setHasSelected(true);
                eventSelectProperty(option.getTitle());
            }
            // The count is requested again only when the request string changed.
            refresh(option, tag, isCacheChange);
        }
    }

    /**
     * 设置地区数据
     *
     * @param regions 地区
     * @param tag     标签
     */
    public void setRegionDataDes(ArrayList<RegionCityBean> regions, String tag) {
        // Follows setIndustriesDataDes, but uses city names and codes and stores the regions in
        // areaArray for the next region picker launch.
        String[] array = tag.split(SEPARATOR);
        if (array.length <= 1) {
            return;
        }
        String firstTag = "";
        String secondTag = "";
        int firstI = 0;
        int secondI = 0;
        try {
            firstTag = array[0];
            secondTag = array[1];
            firstI = Integer.valueOf(firstTag);
            secondI = Integer.valueOf(secondTag);
        } catch (Exception e) {
            return;
        }
        if (data == null || data.getList() == null || data.getList().size() <= 0 || data.getList().size() < firstI) {
            return;
        }
        if (data.getList().get(firstI) == null || data.getList().get(firstI).getOptions() == null) {
            return;
        }

        if (data.getList().get(firstI).getOptions().size() < secondI) {
            return;
        } else {
            StringBuilder sb = new StringBuilder();
            StringBuilder code = new StringBuilder();
            boolean hasLunched = false;
            for (int index = 0; index < regions.size(); index++) {
                RegionCityBean region = regions.get(index);
                if (hasLunched) {
                    sb.append("、");
                    code.append(",");
                }
                // For example, two cities give "name1、name2" as the description and "code1,code2"
                // as the request value.
                sb.append(region.getCity());
                code.append(region.getCode());
                hasLunched = true;
            }
            CreateStrategyData.StrateGyData.ListBean.OptionsBean option = data.getList().get(firstI).getOptions().get(secondI);
            option.setAreaArray(regions);
            option.setSubOptionDesc(sb.toString());
            Boolean isCacheChange = true;
            String requestString = option.getRequestKey() + SEPARATOR_EQUALS + code.toString();
            if (requestString.equals(option.getRequestString())) { //相同的筛选字符串认定为与缓存一致，不用重新翻页. 比如行业和地区，之前选过，现在又选，就可以认为与上次一致
                isCacheChange = false;
            } else {
                option.setRequestString(requestString);
            }
            //判断当前已选中条件是否为空
            if (TextUtils.isEmpty(sb)) {
                option.setHasSelected(false);
            } else {
                option.setHasSelected(true);
                eventSelectProperty(option.getTitle());
            }
            refresh(option, tag, isCacheChange);
        }
    }

    /**
     * Clicks go through ThrottledClickListener's onDebouncedClick, so rapid repeat taps on the
     * result button are filtered out before they reach this switch.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        protected void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.tv_result:
                    eventResultProperty();
                    // Passes the checked options to the result activity both as the live list and
                    // as a Base64 JSON string built from their cache form.
                    String cacheString = StrategyCacheUtils.encodeToBase64Json(StrategyCacheUtils.toCacheStrategy(getCheckList()));
                    StockSelectorResultActivity.start(CreateStrategyFragment.this.getContext(), categoty, strategId, name, getCheckList(), cacheString);
                    break;
            }
        }
    };

    /**
     * 设置三级菜单富文本样式
     *
     * @param str 文本
     * @param id  颜色id
     * @return SpannableString
     */
    private SpannableString handleIndicatorStr(String str, int id) {
        // Wraps the whole string in one color span. Callers join several pieces so that only the
        // numbers appear in primary blue.
        SpannableString spannableString = new SpannableString(str);
        int color = CreateStrategyFragment.this.getResources().getColor(id);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 接口请求筛选结果
     */
    private void refreshStockCountData() {
        // Query parameters: the market keyword, plus one extra parameter per checked option, split
        // on "=" so that "k=v" becomes name k with value v.
        StockQueryParams queryParam = new StockQueryParams();
        queryParam.setKeyword(categoty);
        if (getCheckList() != null && getCheckList().size() > 0) {
            for (CreateStrategyData.StrateGyData.ListBean.OptionsBean bean : getCheckList()) {
                String key = bean.getRequestString();
                // Options whose request string is empty or has no "=" add no parameter.
                if (!TextUtils.isEmpty(key) && key.contains(SEPARATOR_EQUALS)) {
                    String[] array = key.split(SEPARATOR_EQUALS);
                    queryParam.getExtraParams().put(array[0], array[1]);
                }
            }
        }

        ApiSession.getHttpClient().query(queryParam, true, new HttpCallback<ScreenerBean>() {
            @Override
            public void onSuccess(ScreenerBean query) {
                // The reply can arrive after the fragment is detached, and updating the bottom bar
                // then would use views and resources it no longer owns.
                if (!isAdded()) {
                    return;
                }
                refreshSelectResult(String.valueOf(query.getCount()));
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                // A failure is only logged, so the bottom bar keeps its previous text.
                Logger2.debug("screen.json", exception.toString());
            }
        });
    }

    /**
     * 接收选择的行业或者地区
     *
     * @param requestCode RECODE_INDUSTRY 行业 RECODE_REGION 地区
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results that carry the expected extra are applied; the returned "tag"
        // extra identifies the option to update.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RECODE_INDUSTRY) {
                if (data != null && data.hasExtra("contacts")) {
                    setIndustriesDataDes((ArrayList<Contact>) data.getSerializableExtra("contacts"), data.getStringExtra("tag"));
                }
            } else if (requestCode == RECODE_REGION) {
                if (data != null && data.hasExtra("region")) {
                    setRegionDataDes((ArrayList<RegionCityBean>) data.getSerializableExtra("region"), data.getStringExtra("tag"));
                }
            }
        }
    }

    /**
     * 点击三级菜单
     * @param title 三级菜单名字
     */
    private void eventClickProperty(String title){
        // Records an option tap with the market tab and the option title.
        TrackEvent event = new TrackEvent(2800,49);
        event.put("tab", categoty);
        event.put("name", title);
        EventTracker.track(event);
    }

    /**
     * 点击删除三级菜单
     * @param title 三级菜单名字
     */
    private void eventClosedProperty(String title){
        // Records the close button being tapped on a selected option, with the market tab and the
        // title.
        TrackEvent event = new TrackEvent(2800,50);
        event.put("tab", categoty);
        event.put("name", title);
        EventTracker.track(event);
    }

    /**
     * 选中三级菜单
     * @param title 三级菜单名字
     */
    private void eventSelectProperty(String title){
        // Records a confirmed selection. It is also sent on industry or region picks that are not
        // empty.
        TrackEvent event = new TrackEvent(2800,51);
        event.put("tab", categoty);
        event.put("name", title);
        EventTracker.track(event);
    }

    /**
     * 选择自定义
     * @param title 三级菜单名字
     */
    private void eventSelectCustomProperty(String title){
        // Records a confirmed custom range entry.
        TrackEvent event = new TrackEvent(2800,52);
        event.put("tab", categoty);
        event.put("name", title);
        EventTracker.track(event);
    }

    /**
     * 点击按钮展示结果
     */
    private void eventResultProperty(){
        // Records a tap on the result button with only the market tab.
        TrackEvent event = new TrackEvent(2800,53);
        event.put("tab", categoty);
        EventTracker.track(event);
    }

}
