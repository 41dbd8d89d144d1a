/*
 * Supplies the pages of an industry comparison, one per financial metric, each a list whose
 * adapter is built for that metric's column key and the comparison type. The constructor picks
 * paired title and column arrays from the type, and a page position indexes both, so they must
 * stay the same length and order. Page views are inflated on demand, added to the container and
 * returned as their own key, which isViewFromObject and destroyItem rely on.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollenex.android.R;

public class IndustryComparisonPageAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Set by the constructor from this instance's type.
     */
    private String[] TABS_TITLE;
    /**
     * Passed to every page's list adapter along with its column key.
     */
    private final String type;
    public String[] COLUMNS;


    public IndustryComparisonPageAdapter(Context context, String type) {
        mContext = context;
        this.type = type;
        // Only this exact type selects the ten-metric order; null, empty or any other value gets
        // the nine-metric set.
        if(type != null && !TextUtils.isEmpty(type) && TextUtils.equals(type, "type_new_industry_compare")) {
            TABS_TITLE = new String[]{"每股收益", "营业收入", "净利润", "净资产收益率", "每股净资产", "市盈率TTM", "毛利率", "总资产", "每股现金流", "总股本"};
            COLUMNS = new String[]{"basiceps", "mainbusiincome", "netprofit", "weightedroe", "naps", "pettm","salegrossprofitrto","totalassets","peropecashpershare","totalshare"};
        } else {
            TABS_TITLE = new String[]{"每股收益", "每股净资产", "每股现金流", "净利润", "营业收入", "总资产", "总股本", "净资产收益率", "毛利率"};
            COLUMNS = new String[]{"basiceps", "naps", "peropecashpershare", "netprofit", "mainbusiincome", "totalassets", "totalshare", "weightedroe", "salegrossprofitrto"};
        }
    }

    @Override
    public int getCount() {
        return TABS_TITLE.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.stock_industry_comparison_list, container, false);
        ListView lvList = (ListView) rootView.findViewById(R.id.list_view);

        // Each instantiation builds a fresh list adapter, so returning to a destroyed page creates
        // a new one.
        IndustryComparisonAdapter adapter = new IndustryComparisonAdapter(mContext, COLUMNS[position], type);
        lvList.setAdapter(adapter);
        container.addView(rootView);
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TABS_TITLE[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
