/*
 * Shows a month-by-month calendar in a ViewPager with arrow buttons and a year-month title, built
 * from a latest date, a selected date and a list of rest days passed as arguments. newInstance
 * packs these into the argument Bundle; onActivityCreated reads them back, builds the
 * CalendarPager, wires the listeners and only then marks the fragment created. Day taps travel
 * from a grid cell through the pager's listener to the CalendarListener set here, while background
 * taps go to it directly. setRestDay may be called before creation and retries until the pager
 * exists.
 */
package com.sollenex.android.common.widget.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseFragment;

import java.util.ArrayList;

/**
 * 日历控件的Fragment
 */
public class CalendarFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys; both dates are epoch milliseconds and the rest days are a serializable list
     * of them.
     */
    public static final String LATEST_DATA_DATE = "latest_data_date";
    public static final String SELECT_DATE = "select_date";
    public static final String REST_DAY = "rest_day";

    private long latestDataDate; //最新交易日期
    private long selectDate; //选中日期
    /**
     * Rest days in epoch milliseconds; may be null, in which case no day is grayed as a rest day.
     */
    private ArrayList<Long> restDayList;

    private View calendarBg = null;
    private ViewPager vpCalendar = null;
    private ImageView ivCalendarLeft = null;
    private ImageView ivCalendarRight = null;
    private TextView tvCalanderTime = null;

    private CalendarPager pagerAdapter = null; //日历Adapter

    /**
     * Parts of the latest date, parsed from its yyyy-MM-dd text; setTimeTitle shifts year and
     * month to title each page.
     */
    private int year;
    private int month;
    private int day;

    private CalendarListener linistener;
    /**
     * Set at the end of onActivityCreated; setRestDay waits on it because pagerAdapter is null
     * until then.
     */
    private Boolean isCreated = false;

    /**
     * Stores the inputs in the argument Bundle so onActivityCreated can read them back.
     */
    public static CalendarFragment newInstance(long latestDataDate, long selectDate, ArrayList<Long> restDayList) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putLong(LATEST_DATA_DATE, latestDataDate);
        args.putLong(SELECT_DATE, selectDate);
        args.putSerializable(REST_DAY, restDayList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_calendar, container, false);
        calendarBg = mView.findViewById(R.id.calendar_bg);
        vpCalendar = (ViewPager) mView.findViewById(R.id.vp_calendar);
        ivCalendarLeft = (ImageView) mView.findViewById(R.id.iv_calendar_left);
        ivCalendarRight = (ImageView) mView.findViewById(R.id.iv_calendar_right);
        tvCalanderTime = (TextView) mView.findViewById(R.id.tv_calander_time);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        latestDataDate = getArguments().getLong(LATEST_DATA_DATE, 0);
        selectDate = getArguments().getLong(SELECT_DATE, 0);
        restDayList = (ArrayList<Long>) getArguments().getSerializable(REST_DAY);
        // A zero selected date means none was given, so the latest date becomes the selection and
        // the last page opens.
        if(selectDate == 0){
            selectDate = latestDataDate;
        }

        String now = CalendarUtils.formatDate(latestDataDate);
        // formatDate yields yyyy-MM-dd, so the three dash-separated parts are year, month and day.
        year = Integer.parseInt(now.split("-")[0]);
        month = Integer.parseInt(now.split("-")[1]);
        day = Integer.parseInt(now.split("-")[2]);

        String nowDate = CalendarUtils.formatDate(selectDate);
        pagerAdapter = new CalendarPager(getContext(), now, nowDate, restDayList);
        // Listeners are wired before the adapter is attached and the page set, so the first page
        // change already updates the title.
        initLInistener();

        vpCalendar.setAdapter(pagerAdapter);
        vpCalendar.setCurrentItem(pagerAdapter.getCurrentSelect());
        // ViewPager starts on page 0 and reports onPageSelected only when the page changes, so a
        // selection on page 0 needs its title and arrows set here directly.
        if(pagerAdapter.getCurrentSelect() == 0){
            setTimeTitle(0);
        }
        isCreated = true;
    }

    /**
     * Replaces the rest days and regroups them in the pager, so pages created after this call use
     * the new list. Before onActivityCreated has run the pager does not exist, so the call reposts
     * itself every 100 ms until it does.
     */
    public void setRestDay(final ArrayList<Long> restDayList){
        if(isCreated){
            this.restDayList = restDayList;
            // Keeping the arguments in step means a recreated fragment reads the new list rather
            // than the first one.
            getArguments().putSerializable(REST_DAY, restDayList);
            pagerAdapter.setRestDayList(restDayList);
            pagerAdapter.notifyDataSetChanged();
        }else{
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRestDay(restDayList);
                }
            },100);
        }
    }

    /**
     * 初始化监听
     */
    private void initLInistener() {
        // Bridges the pager's day-tap callback to the CalendarListener; the null check runs at tap
        // time, so the listener may be set before or after creation.
        pagerAdapter.setLinistener(new CalendarPager.PagerListener() {
            @Override
            public void onDateSelected(String date) {
                if(linistener != null){
                    linistener.onDateSelected(date);
                }
            }
        });
        vpCalendar.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setTimeTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ivCalendarLeft.setOnClickListener(this);
        ivCalendarRight.setOnClickListener(this);
        calendarBg.setOnClickListener(this);
    }

    /**
     * Page 12 (getTodayCurrent) is the latest month, so offset is position minus 12; e.g. page 10
     * with latest month 1 of year Y gives shiftYearMonth(Y, 1, -2) = year Y-1, month 11, titled
     * "Y-1年11月".
     */
    private void setTimeTitle(int position) {
        int offset = position - pagerAdapter.getTodayCurrent();
        int[] array = CalendarUtils.shiftYearMonth(year, month, offset);
        String timeTitle = array[0] + "年" + (array[1]<10?"0"+array[1]:array[1])+"月";
        tvCalanderTime.setText(timeTitle);

        // Both arrows start active; the left one then grays on the first page and the right one on
        // the last, where no earlier or later month exists.
        ivCalendarLeft.setImageResource(R.drawable.arrow_left_blue_true);
        ivCalendarRight.setImageResource(R.drawable.arrow_right_blue_true);
        if (position == 0) {
            ivCalendarLeft.setImageResource(R.drawable.arrow_left_gray_false);
        } else if(position == pagerAdapter.getTodayCurrent()) {
            ivCalendarRight.setImageResource(R.drawable.arrow_right_gray_false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_calendar_left: {
                // The arrows move one page; at either end they are only grayed, not disabled.
                int currentItem = vpCalendar.getCurrentItem();
                vpCalendar.setCurrentItem(currentItem - 1);
                break;
            }

            case R.id.iv_calendar_right: {
                int currentItem = vpCalendar.getCurrentItem();
                vpCalendar.setCurrentItem(currentItem + 1);
                break;
            }

            case R.id.calendar_bg: {
                if (null != linistener) {
                    linistener.onBackgroundClicked();
                }
                break;
            }
        }
    }

    /**
     * onDateSelected receives the yyyy-MM-dd string of a tapped grid cell; onBackgroundClicked a
     * tap on the calendar background.
     */
    public interface CalendarListener {

        /**
         * 获取日期
         */
        void onDateSelected(String date);

        void onBackgroundClicked();
    }

    public void setCalendarFragmentLinistener(CalendarListener linistener) {
        this.linistener = linistener;
    }

}
