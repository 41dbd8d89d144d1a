/*
 * Fills the 42-cell, six-week grid for one month: the month is the latest date's month shifted by
 * an offset, and each cell maps to a day by subtracting the weekday of the month's first day.
 * Cells inside the month show their day number and are grayed and disabled when later than the
 * latest date, on a Saturday or Sunday, or listed as a rest day. The remaining cells get a click
 * listener that passes the cell's yyyy-MM-dd string to the PagerListener. The cell matching the
 * selected date gets a filled circle and white text on top of whatever state it had.
 */
package com.sollenex.android.common.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;

import java.util.List;

public class CalendarGridAdapter extends BaseAdapter {

    private Context context;
    private String currentDate = "";
    private String selectedDate = "";
    /**
     * Rest days of this month only, as yyyy-MM-dd strings; null when the month has none.
     */
    private List<String> restDates = null;

    /**
     * Parts of the latest date; any day after it is grayed.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;

    /**
     * Year and month this grid shows, i.e. the latest month shifted by offset.
     */
    private int firstYear;
    private int firstMonth;

    /**
     * Column of day 1, with 0 meaning Sunday, since the grid's first column is Sunday.
     */
    private int firstWeekday;
    private boolean isLeapYear;
    private int daysInMonth;
    private int daysInPrevMonth;

    private CalendarPager.PagerListener listener;

    /**
     * 返回一个adapter
     * @param currentDate yyyy-MM-dd
     * @param selectedDate yyyy-MM-dd
     * @param restDates 可选的休市日
     * @param offset 相对于当前日期的偏移。当前为0
     */
    public CalendarGridAdapter(Context context, String currentDate, String selectedDate, List<String> restDates, int offset, CalendarPager.PagerListener listener) {
        this.context = context;
        this.currentDate = currentDate;
        this.selectedDate = selectedDate;
        this.restDates = restDates;
        this.listener = listener;
        todayYear = Integer.parseInt(currentDate.split("-")[0]);
        todayMonth = Integer.parseInt(currentDate.split("-")[1]);
        todayDay = Integer.parseInt(currentDate.split("-")[2]);

        int[] array = CalendarUtils.shiftYearMonth(todayYear, todayMonth, offset);
        firstYear = array[0];
        firstMonth = array[1];

        firstWeekday = CalendarUtils.firstWeekdayOfMonth(firstYear, firstMonth);
        isLeapYear = CalendarUtils.isLeapYear(firstYear);
        daysInMonth = CalendarUtils.daysInMonth(isLeapYear, firstMonth);
        daysInPrevMonth = CalendarUtils.daysInMonth(isLeapYear, firstMonth - 1);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // With firstWeekday 3 (Wednesday), position 3 is day 1 and positions 0 to 2 give days -2
        // to 0.
        int day = position - firstWeekday + 1;
        int realYear = firstYear;
        int realMonth = firstMonth;

        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.calendar_gridview_item, parent, false);
            holder.dayText = (TextView) view.findViewById(R.id.tv_calander_text);
            holder.background = (RelativeLayout) view.findViewById(R.id.rl_grid_item_bg);
            view.setTag(holder);
        }

        // Zero-padded yyyy-MM-dd for this cell, the form compared with restDates and selectedDate
        // and reported on click.
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(realYear);
        stringBuilder.append("-");
        if (realMonth < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(realMonth);
        stringBuilder.append("-");
        if (day < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(day);

        // Only cells from the 1st to the last day of the month are filled in. Other cells are
        // cleared and disabled.
        if (position >= firstWeekday && firstWeekday + daysInMonth >= position + 1) {
            // With firstWeekday 3 and a 31-day month, positions 3 through 33 pass the check above,
            // giving days 1 to 31.
            int tempDay = day;
            holder.dayText.setText(tempDay + "");

            Boolean setGray = false;
            // Because the grid starts on Sunday, position modulo 7 is the weekday: 0 is Sunday and
            // 6 is Saturday.
            int weekday = position%7;
            //大于最新交易日的置灰
            if (realYear > todayYear) {
                setGray = true;
            } else if (realYear == todayYear) {
                if (realMonth > todayMonth) {
                    setGray = true;
                } else if (realMonth == todayMonth) {
                    if (day > todayDay) {
                        setGray = true;
                    }
                }
            }
            //周日周六置灰
            if (!setGray && (weekday == 0 || weekday == 6)) {
                setGray = true;
            }
            //休市日置灰
            if (!setGray && restDates != null && restDates.size() > 0) {
               // CalendarPager grouped rest days per month, so this scan covers only the shown
               // month's dates.
               for (String restDate : restDates) {
                   if (stringBuilder.toString().equals(restDate)) {
                       setGray = true;
                       break;
                   }
               }
            }
            //设置置灰效果
            if(setGray){
                holder.dayText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_blk_level4,context));
                holder.dayText.setBackgroundResource(R.color.transparent);
                holder.dayText.setEnabled(false);
            }else{
                holder.dayText.setTextColor(DensityUtil.getAttrColor(R.attr.attr_blk_level1,context));
                holder.dayText.setBackgroundResource(R.drawable.calendar_item_selector);
                holder.dayText.setEnabled(true);
                // The handler captures this call's own StringBuilder, so a recycled view reports
                // the date it now shows.
                holder.dayText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDateSelected(stringBuilder.toString());
                        }
                    }
                });
            }
        } else {
            // The view may be a recycled in-month cell, so text, background, enabled state and
            // click handler are all reset.
            holder.dayText.setText("");
            holder.dayText.setBackgroundResource(R.color.transparent);
            holder.dayText.setEnabled(false);
            holder.dayText.setOnClickListener(null);
        }

        //选中状态
        if (stringBuilder.toString().equals(selectedDate)) {
            // Applied last so it overrides the gray or normal look chosen above.
            holder.dayText.setBackgroundResource(R.drawable.calendar_selected_circle);
            holder.dayText.setTextColor(Color.WHITE);
        }

        return view;
    }

    @Override
    public int getCount() {
        // Six rows of seven columns fit any month: a 31-day month starting on Saturday needs 6 +
        // 31 = 37 cells.
        return 42;
    }

    @Override
    public Object getItem(int i) {
        // Cells are built in getView from the position alone, so no item objects or ids are kept.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * 条目的内部类
     */
    class ViewHolder {
        TextView dayText;
        RelativeLayout background;
    }
}
