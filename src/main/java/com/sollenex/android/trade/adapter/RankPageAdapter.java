/*
 * Supplies a ViewPager with four pages, one per fixed time period, each holding a newly inflated
 * loading list bound to its own SpRankListAdapter and to the item-click and load-more listeners
 * given to the constructor. The tabs array is the single source for page count, titles and period
 * codes, so getCount, getPageTitle, getPeriod and getPositionByPeriod all index into it by page
 * position. Each list view is tagged with its page position so a shared listener can tell which
 * period's list fired.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.trade.view.LoadingMoreListView;

public class RankPageAdapter extends PagerAdapter {

    private AdapterView.OnItemClickListener onItemClickListener;
    private LoadingMoreListView.OnLoadMoreListener onLoadMoreListener;

    private Context context;
    /**
     * The order here fixes the page order: position 0 is the week tab and 3 the year tab, and
     * adding an entry adds a page.
     */
    private PeriodTab[] tabs = new PeriodTab[] {
            new PeriodTab("近1周", "WEEK"),
            new PeriodTab("近1个月", "MONTH"),
            new PeriodTab("近3个月", "QUARTER"),
            new PeriodTab("近1年", "YEAR")
    };

    public RankPageAdapter(Context context, AdapterView.OnItemClickListener onItemClickListener, LoadingMoreListView.OnLoadMoreListener onLoadMoreListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.sp_live_rank_list, container, false);

        LoadingMoreListView listView = (LoadingMoreListView) view.findViewById(R.id.sp_live_rank_list_view);
        SpRankListAdapter adapter = new SpRankListAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnLoadMoreListener(onLoadMoreListener);
        // Both listeners are shared by every page, so this Integer tag is what lets them map a
        // callback back to a period through getPeriod.
        listView.setTag(position);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public String getPeriod(int position) {
        return tabs[position].period;
    }

    /**
     * Linear search over the tabs; an unknown or null period falls back to position 0, so for
     * example "DAY" selects the week page rather than failing.
     */
    public int getPositionByPeriod(String period) {
        for (int i = 0; i < tabs.length; i++) {
            if (TextUtils.equals(tabs[i].period, period)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position].title;
    }

    private static class PeriodTab {
        public String title;
        public String period; // WEEK,MONTH,QUARTER,YEAR
        PeriodTab(String title, String period) {
            this.title = title;
            this.period = period;
        }
    }
}
