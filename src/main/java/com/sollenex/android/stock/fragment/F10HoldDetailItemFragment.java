/*
 * Renders one page of holder detail rows: institution name, shares held and ratio to float shares.
 * The page is created empty through getInstance, and F10HoldChildDetailFragment fills it by
 * calling setData after onViewCreated has bound the header, empty view and content list. setData
 * only adds rows, so the parent calls it once per fetched response.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.stock.model.F10HoldDetailBean;
import com.sollenex.android.stock.view.TabList3View;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.util.ArrayList;

public class F10HoldDetailItemFragment extends BaseFragment {

    TabList3View header;
    View empty;
    LinearLayout llContent;

    public static F10HoldDetailItemFragment getInstance() {
        return new F10HoldDetailItemFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_f10_holder_item_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        header = (TabList3View) findViewById(R.id.tab_header);
        // Labels the fixed tab header; setData adds a second header row with shorter labels inside
        // the list.
        header.setTexts("机构名称", "持股股数", "占流通股比例");
        empty = findViewById(R.id.view_empty);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
    }


    /**
     * A non-empty list hides the empty view, then appends a header row and one row per item; an
     * empty list changes nothing. Rows are appended without clearing llContent, so each call adds
     * a further header and rows.
     */
    public void setData(ArrayList<F10HoldDetailBean.DetailItemBean> items) {

        if (items.size() > 0) {
            empty.setVisibility(View.GONE);
            //add header row to the content list
            addHeaderTitle(llContent);
            for (F10HoldDetailBean.DetailItemBean item : items) {
                TabList3View view = new TabList3View(getContext());
                // held_num is formatted by DensityUtil2.formatHeldNum. The ratio string goes
                // through Double.valueOf, so a value that does not parse as a number throws before
                // the row is added.
                view.setTexts(
                        getChar(item.org_name_or_fund_name),
                        getChar(DensityUtil2.formatHeldNum(item.held_num)),
                        getChar(NumberUtils.formatNumber(Double.valueOf(item.to_float_shares_ratio)) + "%"));
                llContent.addView(view);
            }
        }
    }

    /**
     * Adds a header row as an ordinary list item, so it scrolls with the rows.
     */
    private void addHeaderTitle(LinearLayout llContent) {
        TabList3View view = new TabList3View(getContext());
        view.setTexts("机构名称", "持股数", "占流通比例");
        llContent.addView(view);
    }


    /**
     * Colors the text with the theme's level-1 text color; value must be non-null.
     */
    private CharSequence getChar(String value) {
        int color = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        return getChar(value, color);
    }

    /**
     * Spans the whole string with the given color.
     */
    private CharSequence getChar(String value, int color) {
        SpannableString spannableString = new SpannableString(value);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spannableString.setSpan(span, 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
