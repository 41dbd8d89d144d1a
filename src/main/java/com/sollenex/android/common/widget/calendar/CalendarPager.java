/*
 * Pages through 13 months ending at the latest date's month, one GridView with its own
 * CalendarGridAdapter per page. Rest days arrive as epoch milliseconds and are grouped by
 * "yyyy-MM", so each page's adapter receives only its own month's dates. The fragment asks
 * getCurrentSelect for the page of the selected date and getTodayCurrent for the last page, and
 * the listener given to setLinistener is handed to every grid built after that call.
 */
package com.sollenex.android.common.widget.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sollenex.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarPager extends PagerAdapter {

    private Context context;
    private String currentDate = "";
    private String selectedDate = "";
    private int currentYear;
    private int currentMonth;
    private PagerListener linistener;
    private ArrayList<Long> restDayList;
    /**
     * Maps "yyyy-MM" to that month's rest days as yyyy-MM-dd strings; a month without rest days
     * has no key.
     */
    private Map<String, List<String>> restYearMonthKeyMap = new HashMap<>();

    /**
     * Number of month pages; the last one shows the latest month.
     */
    private int pagerNum = 13;
    private int offsetSelect = 0;

    public CalendarPager(Context context, String currentDate, String selectedDate, ArrayList<Long> restDayList) {
        this.context = context;
        this.currentDate = currentDate;
        this.selectedDate = selectedDate;
        this.restDayList = restDayList;
        resetYearMonthMap(restDayList);
        currentYear = Integer.parseInt(currentDate.split("-")[0]);
        currentMonth = Integer.parseInt(currentDate.split("-")[1]);

        // Month distance from the selected month to the latest one; e.g. latest month 3 of year Y
        // and selected month 11 of year Y-1 give 1 × 12 + 3 - 11 = 4, so the selection opens on
        // page 8.
        offsetSelect = (currentYear - Integer.parseInt(selectedDate.split("-")[0])) * 12 + currentMonth - Integer.parseInt(selectedDate.split("-")[1]);
        // Offsets beyond the first page fall back to 0, which opens the latest month.
        if(offsetSelect >= pagerNum){
            offsetSelect = 0;
        }
    }

    /**
     * 设置休市日
     */
    public void setRestDayList(ArrayList<Long> restDayList) {
        this.restDayList = restDayList;
        // Cleared first so days from the previous list do not linger in their months.
        restYearMonthKeyMap.clear();
        resetYearMonthMap(restDayList);
    }

    /**
     * 将休市日按年月分组放到map中
     */
    private void resetYearMonthMap(ArrayList<Long> restDayList) {
        if (restDayList != null) {
            for (Long restDay : restDayList) {
                if (restDay == null) {
                    continue;
                }
                // Formatting through formatDate gives the same yyyy-MM-dd strings the grid builds
                // for its cells, so plain equality matches them.
                String date = CalendarUtils.formatDate(restDay);
                String[] splits = date.split("-");
                // The key is year and month in the same zero-padded form instantiateItem builds
                // for lookup.
                String yearMonth = splits[0] + "-" + splits[1];
                if (restYearMonthKeyMap.containsKey(yearMonth)) {
                    restYearMonthKeyMap.get(yearMonth).add(date);
                } else {
                    List<String> temp = new ArrayList<>();
                    temp.add(date);
                    restYearMonthKeyMap.put(yearMonth, temp);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return pagerNum;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key object.
        return view == ((View)object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object o) {
        super.setPrimaryItem(container,position,o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Page 12 is offset 0 and page 0 is twelve months before the latest month.
        int offset = position - getTodayCurrent();
        //每个页面的view数据
        View view = View.inflate(context, R.layout.calendar_gridview, null);
        GridView gridView = (GridView) view.findViewById(R.id.gv_calendar);
        container.addView(view);
        //每个日历条目的数据
        int[] array = CalendarUtils.shiftYearMonth(currentYear, currentMonth, offset);
        StringBuilder year_month = new StringBuilder();
        year_month.append(array[0]);
        year_month.append("-");
        if (array[1] < 10) {
            year_month.append("0");
        }
        year_month.append(array[1]);
        // The grid computes its own month from the offset; get returns null for a month with no
        // rest days, which the grid treats as none.
        CalendarGridAdapter calendarGridAdapter = new CalendarGridAdapter(context, currentDate, selectedDate, restYearMonthKeyMap.get(year_month.toString()), offset, linistener);
        gridView.setAdapter(calendarGridAdapter);
        return view;
    }

    /**
     * 当前选中的position
     */
    public int getCurrentSelect(){
        // Turns the month distance into a page: distance 0 is page 12, distance 12 is page 0.
        return pagerNum -1 - offsetSelect;
    }

    /**
     * 当前日期的position
     */
    public int getTodayCurrent(){
        return pagerNum -1;
    }

    public void setLinistener(PagerListener linistener) {
        this.linistener = linistener;
    }

    public interface PagerListener{
        void onDateSelected(String date);
    }
}
