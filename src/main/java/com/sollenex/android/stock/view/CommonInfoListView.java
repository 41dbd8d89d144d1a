/*
 * Builds a vertical table of two to five text columns from XML attributes, with a title row in a
 * title container and each data row in a content container, all inflated from a row layout chosen
 * by column count. Column count, titles, a slash-separated weight spec and the title and icon
 * flags are read once in the constructor. After that, setData or setTitleAndData rebuild the table
 * by clearing and re-inflating the rows. Every row passes through bindRow, which applies the
 * shared column weights, colors and text sizes and sets the row's icon. Null or empty input shows
 * the empty view instead of the content.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;

public class CommonInfoListView extends LinearLayout {
    private final int maxColumns = 3;
    private final boolean showTitle;
    private final boolean showIcon;
    private final int defaultWeight = 1;
    /**
     * The column weights stay at defaultWeight unless widthSpec supplies exactly one part per column.
     */
    private int columnCount, titleTextColor, contentTextColor, weightOne = defaultWeight, weightTwo = defaultWeight,
            weightThree = defaultWeight, weightFour = defaultWeight, weightFive = defaultWeight;
    /**
     * Both values go to TextView.setTextSize(float), so they are in scaled pixels; the title row
     * uses titleTextSize and data rows use contentTextSize.
     */
    private float titleTextSize = 13f, contentTextSize = 12f;
    private CharSequence[] titles;
    private String widthSpec;
    /**
     * Legend drawables are indexed by data row position. Rows 0 to 3 get these drawables, and
     * later rows keep whatever the row layout shows.
     */
    private int[] iconResIds = new int[]{R.drawable.icon_finance_legend_square_dark_blue, R.drawable
            .icon_finance_legend_square_red, R.drawable.icon_finance_legend_square_yellow, R.drawable.icon_grey};
    private Context context;
    private FrameLayout contentRoot;
    private LinearLayout emptyView, titleContainer, contentContainer;
    /**
     * Read as each data row is added, so it must be set before setData or setTitleAndData to have
     * an effect.
     */
    private boolean separateLine = false;

    public CommonInfoListView(Context context) {
        this(context, null);
    }

    public CommonInfoListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonInfoListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Column count defaults to 3.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonInfoListView);
        columnCount = typedArray.getInteger(R.styleable.CommonInfoListView_columnCount, 3);
        titles = typedArray.getTextArray(R.styleable.CommonInfoListView_titles);
        widthSpec = typedArray.getString(R.styleable.CommonInfoListView_widthSpec);
        showTitle = typedArray.getBoolean(R.styleable.CommonInfoListView_showTitle, false);
        showIcon = typedArray.getBoolean(R.styleable.CommonInfoListView_showIcon, false);
        typedArray.recycle();
        // Colors come from the current theme; the setters below override them only for rows bound
        // after the setter call.
        titleTextColor = ResourceUtils.getThemeColor(R.attr.attr_company_title, context.getTheme());
        contentTextColor = ResourceUtils.getThemeColor(R.attr.attr_company_value, context.getTheme());
        // Must follow the attribute reads, because it checks widthSpec against columnCount.
        parseColumnWidths();
        // Stored before initViews, which inflates the layout with this context.
        this.context = context;
        setOrientation(VERTICAL);
        // initViews must run before initTitle, because addTitleRow writes into titleContainer.
        initViews();
        initTitle();
    }

    private void initTitle() {
        if (showTitle)
            addTitleRow(titles);
    }

    private void initViews() {
        View root = inflate(context, R.layout.widget_common_info_listview, this);
        contentRoot = (FrameLayout) root.findViewById(R.id.content_root_container);
        titleContainer = (LinearLayout) root.findViewById(R.id.content_title_container);
        contentContainer = (LinearLayout) root.findViewById(R.id.content_container);
        emptyView = (LinearLayout) root.findViewById(R.id.empty_view_for_all);
    }

    /**
     * Swaps between the empty view and the content. When showTitle is false the title container is
     * hidden along with the content; when it is true the title row stays visible above the empty
     * view.
     */
    public void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentRoot.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (!showTitle)
            titleContainer.setVisibility(visible ? GONE : VISIBLE);
    }

    /**
     * Rebuilds the title row from the XML titles on every call, whatever showTitle says, then
     * replaces all data rows. Each inner array needs at least columnCount entries, because binding
     * indexes it up to that count.
     */
    public void setData(CharSequence[][] data) {
        if (data != null && data.length > 0) {
            addTitleRow(titles);
            addDataRows(data);
        } else {
            setEmptyVisible(true);
        }
    }

    /**
     * Works like setData but uses caller-supplied titles for the title row. Null or empty titles
     * also fall back to the empty view.
     */
    public void setTitleAndData(CharSequence[] titles, CharSequence[][] data) {
        if (data != null && titles != null && titles.length > 0 && data.length > 0) {
            addTitleRow(titles);
            addDataRows(data);
        } else {
            setEmptyVisible(true);
        }
    }

    private void addTitleRow(CharSequence[] titles) {
        titleContainer.removeAllViews();
        // The row is inflated with a null parent and added afterwards. The title row uses the same
        // layout as the data rows, so its columns line up with theirs.
        View titleRow = inflate(context, getLayoutResource(), null);
        // The index -1 marks the title row, so setIcon picks no legend drawable for it.
        bindRow(titleRow, titles, true, -1);
        titleContainer.addView(titleRow);
    }

    private void addDataRows(CharSequence[][] data) {
        // Hides a previously shown empty view as soon as data arrives, before the old rows are
        // cleared.
        setEmptyVisible(false);
        contentContainer.removeAllViews();
        for (int i = 0; i < data.length; i++) {
            addDataRow(data[i], i);
        }
    }

    private void addDataRow(CharSequence[] data, int count) {
        View row = inflate(context, getLayoutResource(), null);
        bindRow(row, data, false, count);
        // The separator goes above each row, including the first. Its drawable follows the
        // night-mode flag at the moment the row is added.
        if (separateLine) {
            ImageView imageView = new ImageView(context);
            if (ThemeManager.getInstance().isNightMode())
                imageView.setImageResource(R.drawable.separate_line_night);
            else
                imageView.setImageResource(R.drawable.separate_line_day);
            contentContainer.addView(imageView);
        }
        contentContainer.addView(row);
    }

    private void bindRow(View row, CharSequence[] data, boolean isTitle, int count) {
        setIcon(row, isTitle, count);
        // Each case gives every column a LayoutParams of width 0 with its weight, so the row's
        // width is split by weight. For example, weights 2/1/1 give the first column half the row.
        switch (columnCount) {
            case 5:
                TextView column_one = (TextView) row.findViewById(R.id.column_one);
                TextView column_two = (TextView) row.findViewById(R.id.column_two);
                TextView column_three = (TextView) row.findViewById(R.id.column_three);
                TextView column_four = (TextView) row.findViewById(R.id.column_four);
                TextView column_five = (TextView) row.findViewById(R.id.column_five);
                setColumnWeight(column_one, weightOne);
                setColumnWeight(column_two, weightTwo);
                setColumnWeight(column_three, weightThree);
                setColumnWeight(column_four, weightFour);
                setColumnWeight(column_five, weightFive);
                bindColumns5(isTitle, data, column_one, column_two, column_three, column_four, column_five);
                break;
            case 4:
                column_one = (TextView) row.findViewById(R.id.column_one);
                column_two = (TextView) row.findViewById(R.id.column_two);
                column_three = (TextView) row.findViewById(R.id.column_three);
                column_four = (TextView) row.findViewById(R.id.column_four);
                setColumnWeight(column_one, weightOne);
                setColumnWeight(column_two, weightTwo);
                setColumnWeight(column_three, weightThree);
                setColumnWeight(column_four, weightFour);
                bindColumns4(isTitle, data, column_one, column_two, column_three, column_four);
                break;
            case 3:
                column_one = (TextView) row.findViewById(R.id.column_one);
                column_two = (TextView) row.findViewById(R.id.column_two);
                column_three = (TextView) row.findViewById(R.id.column_three);
                setColumnWeight(column_one, weightOne);
                setColumnWeight(column_two, weightTwo);
                setColumnWeight(column_three, weightThree);
                bindColumns3(isTitle, data, column_one, column_two, column_three);
                break;
            case 2:
                column_one = (TextView) row.findViewById(R.id.column_one);
                column_two = (TextView) row.findViewById(R.id.column_two);
                setColumnWeight(column_one, weightOne);
                setColumnWeight(column_two, weightTwo);
                bindColumns2(isTitle, data, column_one, column_two);
                break;
            // Any count outside 2 to 5 is laid out and bound as three columns, matching the
            // fallback in getLayoutResource.
            default:
                column_one = (TextView) row.findViewById(R.id.column_one);
                column_two = (TextView) row.findViewById(R.id.column_two);
                column_three = (TextView) row.findViewById(R.id.column_three);
                setColumnWeight(column_one, weightOne);
                setColumnWeight(column_two, weightTwo);
                setColumnWeight(column_three, weightThree);
                bindColumns3(isTitle, data, column_one, column_two, column_three);
                break;
        }
    }

    /**
     * The chosen layout must contain the column view IDs that bindRow looks up for the same count.
     */
    private int getLayoutResource() {
        int layoutResourceId;
        switch (columnCount) {
            case 2:
                layoutResourceId = R.layout.item_common_info_list_two;
                break;
            case 3:
                layoutResourceId = R.layout.item_common_info_list_three;
                break;
            case 4:
                layoutResourceId = R.layout.item_common_info_list_four;
                break;
            case 5:
                layoutResourceId = R.layout.item_common_info_list_five;
                break;
            default:
                layoutResourceId = R.layout.item_common_info_list_three;
                break;
        }
        return layoutResourceId;
    }

    private void bindColumns2(boolean isTitle, CharSequence[] data, TextView column_one, TextView column_two) {
        // A null or empty cell shows "--". For example, {"A", "", null} binds as A, --, --.
        CharSequence one = data[0] == null || TextUtils.isEmpty(data[0]) ? "--" : data[0];
        CharSequence two = data[1] == null || TextUtils.isEmpty(data[1]) ? "--" : data[1];
        setColumnText(column_two, two, isTitle);
        setColumnText(column_one, one, isTitle);
    }

    private void bindColumns3(boolean isTitle, CharSequence[] data, TextView column_one, TextView column_two, TextView
            column_three) {
        // Each wider binder delegates to the next narrower one, so column n reads data[n-1]. A
        // data array shorter than columnCount throws ArrayIndexOutOfBoundsException.
        bindColumns2(isTitle, data, column_one, column_two);
        CharSequence three = data[2] == null || TextUtils.isEmpty(data[2]) ? "--" : data[2];
        setColumnText(column_three, three, isTitle);
    }

    private void bindColumns4(boolean isTitle, CharSequence[] data, TextView column_one, TextView column_two, TextView
            column_three, TextView column_four) {
        bindColumns3(isTitle, data, column_one, column_two, column_three);
        CharSequence four = data[3] == null || TextUtils.isEmpty(data[3]) ? "--" : data[3];
        setColumnText(column_four, four, isTitle);
    }

    private void bindColumns5(boolean isTitle, CharSequence[] data, TextView column_one, TextView column_two, TextView
            column_three, TextView column_four, TextView column_five) {
        bindColumns4(isTitle, data, column_one, column_two, column_three, column_four);
        CharSequence five = data[4] == null || TextUtils.isEmpty(data[4]) ? "--" : data[4];
        setColumnText(column_five, five, isTitle);
    }

    private void setColumnText(TextView column_two, CharSequence s, boolean isTitle) {
        column_two.setText(s);
        // Title rows and data rows differ only in color and size, both chosen by isTitle.
        column_two.setTextColor(isTitle ? titleTextColor : contentTextColor);
        column_two.setTextSize(isTitle ? titleTextSize : contentTextSize);
    }

    @SuppressWarnings({"ResourceType"})
    private void setColumnWeight(TextView columnView, int weight) {
        // Returns quietly when the row layout has no view for this column.
        if (null == columnView)
            return;
        LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
        columnView.setLayoutParams(params);
    }

    private void parseColumnWidths() {
        // With no spec, every weight stays at defaultWeight and the columns are equal.
        if (TextUtils.isEmpty(widthSpec))
            return;
        // For example, "3/2/2" with columnCount 3 sets the weights 3, 2 and 2. "3/2" with
        // columnCount 3 is ignored entirely, because the part count differs.
        String[] weights = widthSpec.split("/");
        if (weights == null || weights.length <= 0 || weights.length != columnCount)
            return;
        // Each part is parsed with Integer.valueOf, so a non-numeric or empty part, such as the
        // middle of "2//1", throws NumberFormatException out of the constructor.
        for (int i = 0; i < weights.length; i++) {
            if (i == 0)
                weightOne = null == weights[i] ? 1 : Integer.valueOf(weights[i]);
            else if (i == 1)
                weightTwo = null == weights[i] ? 1 : Integer.valueOf(weights[i]);
            else if (i == 2)
                weightThree = null == weights[i] ? 1 : Integer.valueOf(weights[i]);
            else if (i == 3)
                weightFour = null == weights[i] ? 1 : Integer.valueOf(weights[i]);
            else if (i == 4)
                weightFive = null == weights[i] ? 1 : Integer.valueOf(weights[i]);
        }
    }

    private void setIcon(View row, boolean isTitle, int count) {
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        // With showIcon set, the title row keeps an invisible icon so its columns stay aligned
        // with the data rows' icons. Without it, the icon is removed from layout.
        if (null != icon && showIcon) {
            icon.setVisibility(isTitle ? View.INVISIBLE : VISIBLE);
            // Only the first four data rows (count 0 to 3) get a drawable from iconResIds.
            if (count >= 0 && count < iconResIds.length)
                icon.setImageDrawable(context.getResources().getDrawable(iconResIds[count]));
        } else if (null != icon) {
            icon.setVisibility(GONE);
        }
    }

    /**
     * 设置标题字体颜色
     */
    public void setTitleTextColor(int titleTextColor) {
        // Applies only to rows bound after this call; existing rows keep their color until the
        // table is rebuilt.
        this.titleTextColor = titleTextColor;
    }

    public void setSeparateLine(boolean separateLine) {
        // Takes effect for rows added by the next setData or setTitleAndData.
        this.separateLine = separateLine;
    }

    public void setTitleTextSize(int titleTextSize) {
        // The int is stored as a float size in scaled pixels and is used from the next rebind.
        this.titleTextSize = titleTextSize;
    }

    /**
     * 设置内容字体颜色
     */
    public void setContentTextColor(int contentTextColor) {
        // Applies to data rows bound after this call.
        this.contentTextColor = contentTextColor;
    }

    public void setContentTextSize(int contentTextSize) {
        // Applies to data rows bound after this call.
        this.contentTextSize = contentTextSize;
    }
}
