/*
 * Shows a daily summary header above three pages of WinnerslistFragment, plus a calendar overlay
 * for choosing a date. onCreate builds the pages and starts a rest-day request covering roughly
 * the past thirteen months. showSummary fills the header totals and appends counts to the tab
 * titles. The calendar icon gets its click listener only when the rest-day request succeeds or
 * showSummary runs. Opening the calendar creates a CalendarFragment in fl_calendar from the stored
 * start time, selected date and rest days. Picking a date parses it, stores it in selectedTime and
 * pushes it to every page fragment.
 */
package com.sollenex.android.stock.winnerslist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.utils.DateUtils;
import com.sollenex.android.common.utils.NumberUtils;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.common.widget.calendar.CalendarFragment;
import com.sollenex.android.cube.widget.NonSwipeableViewPager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.winnerslist.bean.WinnerListIds;
import com.sollenex.android.stock.winnerslist.bean.WinnerListResponse;
import com.sollenex.android.stock.winnerslist.fragment.WinnerslistFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WinnerslistActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_market_count)
    DINTextView mTvMarketCount;
    @BindView(R.id.iv_calendar)
    ImageView mIvCalendar;
    @BindView(R.id.tv_calendar)
    DINTextView mTvCalendar;
    @BindView(R.id.tv_winner_buy)
    DINTextView mTvWinnerBuy;
    @BindView(R.id.tv_winner_inflows)
    DINTextView mTvWinnerInflows;
    @BindView(R.id.tv_winner_out)
    DINTextView mTvWinnerOut;
    @BindView(R.id.tp_indicator)
    TabPageIndicator mTpIndicator;
    @BindView(R.id.tp_view_pager)
    NonSwipeableViewPager mTpViewPager;
    @BindView(R.id.fl_calendar)
    FrameLayout flCalendar;
    /**
     * Order here defines tab positions and must match pageTitles.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String[] pageTitles = null;
    private CalendarFragment calendarFragment = null;
    /**
     * 0 means unset. It is filled from the first summary's date, or from the current time when the
     * calendar opens.
     */
    private long calendarStartTime = 0;
    /**
     * 0 until the user picks a date in the calendar.
     */
    private long selectedTime = 0;
    /**
     * Null until the rest-day request succeeds, and passed as-is to new calendar fragments.
     */
    private ArrayList<Long> restDays = null;

    public static void launch(final Context context) {
        Intent i = new Intent(context, WinnerslistActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winners_list);
        // Must follow setContentView so the bound views exist in the hierarchy.
        ButterKnife.bind(this);
        enableSwipeBackFromEdge();
        // Pages are created with arguments 0, 2 and 3, in tab order.
        final WinnerslistFragment allFragment = WinnerslistFragment.newInstance(0);
        final WinnerslistFragment instutionsFragment = WinnerslistFragment.newInstance(2);
        final WinnerslistFragment possessFragment = WinnerslistFragment.newInstance(3);
        fragments.add(allFragment);
        fragments.add(instutionsFragment);
        fragments.add(possessFragment);
        // This array is immediately replaced by the three-title array below. Titles start with an
        // empty suffix that showSummary later fills with counts.
        pageTitles = new String[fragments.size()];
        pageTitles = new String[]{
                getString(R.string.winners_list_title_all, ""),
                getString(R.string.winners_list_title_institutions, ""),
                getString(R.string.winners_list_idle_capital, ""),
        };
        mTpViewPager.setAdapter(new WinnersListPagerAdapter(getSupportFragmentManager()));
        // With three pages, a limit of 3 keeps every page's fragment attached once created.
        mTpViewPager.setOffscreenPageLimit(3);
        // The pager must already have its adapter when the indicator is bound to it.
        mTpIndicator.setViewPager(mTpViewPager);
        mTpIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(final int position) {
                // Fixed labels per tab position for analytics. Any other position sends an empty
                // string.
                String tab = "";
                if (position == 0) {
                    tab = "全部";
                } else if (position == 1) {
                    tab = "机构";
                } else if (position == 2) {
                    tab = "游资";
                }
                TrackEvent event = new TrackEvent(2805, 66);
                event.addProperty("tab", tab);
                EventTracker.track(event);

            }
        });
        //获取休息日
        loadCalendarDays();
    }

    private void loadCalendarDays() {
        //近一年零一个月内的日期
        final Date date = new Date();
        long endTime = date.getTime();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, -1);
        calendar.add(Calendar.MONTH, -1);
        long startTime = calendar.getTimeInMillis();
        ApiSession.getHttpClient().fetchRestDays("CN", startTime, endTime, false, new HttpCallback<WinnerListIds>() {
            @Override
            public void onResponse(final WinnerListIds winnerListIds) {
                // The calendar becomes clickable on success. onError does nothing, so after a
                // failed request only showSummary enables the click.
                mIvCalendar.setOnClickListener(WinnerslistActivity.this);
                restDays = winnerListIds.getItems();
                // If a calendar is already open, it is updated only with a non-empty list;
                // otherwise it keeps what it received at creation.
                if (calendarFragment != null) {
                    if (restDays != null && restDays.size() > 0) {
                        calendarFragment.setRestDay(restDays);
                    }
                }
            }

            @Override
            public void onError(final SNBFClientException e) {

            }
        });
    }

    public void showSummary(final WinnerListResponse response) {
        mIvCalendar.setOnClickListener(this);
        // The calendar start is taken from the first summary only, and only while no date has been
        // chosen. Later summaries do not move it.
        if (selectedTime == 0 && calendarStartTime == 0) {
            calendarStartTime = response.getDate();
        }
        final StockColorScheme colorScheme = StockColorScheme.getInstance();
        mTvWinnerBuy.setTextColor(colorScheme.getChangeColor(response.getNetBuyTotal()));
        mTvWinnerInflows.setTextColor(colorScheme.getChangeColor(response.getBuyTotal()));
        // Sell is coloured as zero change when exactly 0, otherwise as a negative change whatever
        // its sign.
        mTvWinnerOut.setTextColor(response.getSellTotal() == 0.0 ? colorScheme.getChangeColor(0.0) : colorScheme.getChangeColor(-1.0));

        mTvWinnerBuy.setText(NumberUtils.formatCompactNumber(response.getNetBuyTotal()));
        mTvWinnerInflows.setText(NumberUtils.formatCompactNumber(response.getBuyTotal()));
        // The minus sign is prefixed only for positive totals: 1500 shows as "-" plus the
        // formatted 1500, while 0 gets no prefix.
        mTvWinnerOut.setText((response.getSellTotal() <= 0.0 ? "" : "-") + NumberUtils.formatCompactNumber(response.getSellTotal()));
        mTvMarketCount.setText(response.getDesc() + ": " + response.getSize());
        mTvCalendar.setText(getString(R.string.winners_list_calendar, DateUtils.formatDate(new Date(response.getDate()), "yyyy-MM-dd")));
        // Titles are changed in place inside the array the adapter reads. notifyDataSetChanged
        // makes the indicator fetch them again through getPageTitle.
        pageTitles[0] = getString(R.string.winners_list_title_all, "(" + response.getSize() + ")");
        pageTitles[1] = getString(R.string.winners_list_title_institutions, "(" + response.getOrgSize() + ")");
        pageTitles[2] = getString(R.string.winners_list_idle_capital, "(" + response.getIdleSize() + ")");
        mTpIndicator.notifyDataSetChanged();
    }

    @Override
    public void onClick(final View v) {
        // Only the calendar icon is handled; other views are ignored.
        if (v.getId() == R.id.iv_calendar) {
            showCalendar();
            EventTracker.track(new TrackEvent(2805, 65));
        }
    }

    @Override
    protected void applyTheme() {
        // Night mode applies the night style; otherwise the base class picks the theme.
        if (ThemeManager.getInstance().isNightMode())
            setTheme(R.style.SNB_Theme_Night);
        else
            super.applyTheme();
    }

    private class WinnersListPagerAdapter extends FragmentPagerAdapter {
        public WinnersListPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment for that
            // position yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(final int position) {
            // Relies on pageTitles having one entry per fragment.
            return pageTitles[position];
        }
    }

    private void showCalendar() {
        // Falls back to now if no summary has arrived yet.
        if (calendarStartTime == 0) {
            calendarStartTime = System.currentTimeMillis();
        }
        // A new fragment is created on every open and replaces any fragment in fl_calendar.
        // Updating the field lets hideCalendar and the rest-day callback reach the current
        // calendar.
        calendarFragment = CalendarFragment.newInstance(calendarStartTime, selectedTime, restDays);
        final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fl_calendar, calendarFragment);
        // commitNow attaches the fragment synchronously before the listener is set. Allowing state
        // loss keeps a commit after onSaveInstanceState from throwing.
        trans.commitNowAllowingStateLoss();
        calendarFragment.setCalendarFragmentLinistener(new CalendarFragment.CalendarListener() {
            @Override
            public void onBackgroundClicked() {
                hideCalendar();
            }

            @Override
            public void onDateSelected(String str) {
                hideCalendar();
                try {
                    // Expects yyyy-MM-dd and parses to midnight in the default time zone. On a
                    // parse failure the calendar is already hidden and selectedTime keeps its old
                    // value.
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(str);
                    selectedTime = date.getTime();
                    mTvCalendar.setText(getString(R.string.winners_list_calendar, str));
                    // Every page receives the new date, including pages not currently visible.
                    for (int i = 0; i < fragments.size(); i++) {
                        final Fragment fragment = fragments.get(i);
                        if (fragment instanceof WinnerslistFragment) {
                            ((WinnerslistFragment) fragment).setSelectedTime(selectedTime);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes whichever calendar fragment showCalendar stored last, committing synchronously.
     */
    public void hideCalendar() {
        final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.remove(calendarFragment);
        trans.commitNowAllowingStateLoss();
    }
}
