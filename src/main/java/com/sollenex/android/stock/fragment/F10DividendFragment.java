/*
 * Builds the dividends-and-financing card: a title that opens F10DividendActivity, plus a
 * three-way switch over dividend, 增发 and 配股 child fragments in fl_container. Each child is created
 * the first time its tab is chosen, always in compact mode. Each gets a tag, so after re-creation
 * the child fragment manager's restored instances are found again instead of being duplicated.
 * Choosing a tab hides whichever other children exist and shows the chosen one, then logs a tab
 * event. refresh forwards to every child created so far.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.stock.F10DividendActivity;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stock.view.TabTitleView;

/**
 * 个股f10页：
 * F10分红融资：分红、增发、配股
 */
public class F10DividendFragment extends BaseFragment {

    private StockQuote quote;
    /**
     * The three child fields stay null until their tab is first selected or a restored instance is
     * found by tag.
     */
    private F10DividendChildFragment dividendFragment;
    private F10AddtionsFragment addtionsFragment;
    private F10AllotsFragment allotmentFragment;
    private SNBTabSwitchButtonGroup switchBtn;

    public static F10DividendFragment getInstance(StockQuote quote) {
        F10DividendFragment f10DividendFragment = new F10DividendFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        f10DividendFragment.setArguments(bundle);
        return f10DividendFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments the quote stays null. onViewCreated then sets up only the title and
        // leaves the tabs unwired.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }
        return inflater.inflate(R.layout.fragment_f10_dividend, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TabTitleView tabTitleView = (TabTitleView) findViewById(R.id.tab_title);
        // 标题
        tabTitleView.setData("分红融资", "", true, new View.OnClickListener() {
            // Opens the full dividend page with the same quote, then logs a click tracking event
            // named by bar_name.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), F10DividendActivity.class);
                intent.putExtra("quote", quote);
                startActivity(intent);
                TrackEvent trackEvent = new TrackEvent(1600, 89);
                trackEvent.addProperty("bar_name", "分红融资");
                EventTracker.track(trackEvent);
            }
        });

        // With no quote the title link still works, but the switch gets no listener and no initial
        // tab.
        if (quote == null) {
            return;
        }

        switchBtn = (SNBTabSwitchButtonGroup) (findViewById(R.id.switch_button));
        // Children restored by the child fragment manager are picked up again by tag.
        dividendFragment = (F10DividendChildFragment) getChildFragmentManager().findFragmentByTag("dividend");
        addtionsFragment = (F10AddtionsFragment) getChildFragmentManager().findFragmentByTag("addtions");
        allotmentFragment = (F10AllotsFragment) getChildFragmentManager().findFragmentByTag("allotment");
        // All three branches follow the same pattern: create and add on first use, hide the other
        // two, show the selected one.
        switchBtn.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String text, int position) {
                if (quote == null) {
                    return;
                }

                if (position == 0) {
                    // 分红
                    if (dividendFragment == null) {
                        dividendFragment = F10DividendChildFragment.getInstance(quote, true);
                        // The tag here must match the one looked up in onViewCreated, or restored
                        // children would be missed and a second copy added.
                        getChildFragmentManager().beginTransaction().add(R.id.fl_container, dividendFragment, "dividend").commit();
                    }

                    if (addtionsFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(addtionsFragment).commit();
                    }
                    if (allotmentFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(allotmentFragment).commit();
                    }
                    // Each step is a separate transaction. Commits are applied in the order they
                    // are made, so the add queued above lands before this show.
                    getChildFragmentManager().beginTransaction().show(dividendFragment).commit();

                    // 埋点
                    addEventTrack("分红");
                } else if (position == 1) {
                    // 增发
                    if (addtionsFragment == null) {
                        addtionsFragment = F10AddtionsFragment.getInstance(quote, true);
                        // Tag "addtions" pairs with the findFragmentByTag lookup in onViewCreated.
                        getChildFragmentManager().beginTransaction().add(R.id.fl_container, addtionsFragment, "addtions").commit();
                    }
                    if (dividendFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(dividendFragment).commit();
                    }
                    if (allotmentFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(allotmentFragment).commit();
                    }
                    getChildFragmentManager().beginTransaction().show(addtionsFragment).commit();

                    // 埋点
                    addEventTrack("增发");
                } else if (position == 2) {
                    // 配股
                    if (allotmentFragment == null) {
                        allotmentFragment = F10AllotsFragment.getInstance(quote, true);
                        // Tag "allotment" pairs with the findFragmentByTag lookup in
                        // onViewCreated.
                        getChildFragmentManager().beginTransaction().add(R.id.fl_container, allotmentFragment, "allotment").commit();
                    }
                    if (dividendFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(dividendFragment).commit();
                    }
                    if (addtionsFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(addtionsFragment).commit();
                    }
                    getChildFragmentManager().beginTransaction().show(allotmentFragment).commit();

                    // 埋点
                    addEventTrack("配股");
                }
            }
        });
        // Starts the card on the first tab, the dividend list.
        switchBtn.setCurrentItem(0);
    }

    /**
     * Logs which tab was chosen under the tab_name property, with fixed event ids.
     */
    private void addEventTrack(String paramValue) {
        TrackEvent trackEvent = new TrackEvent(1600, 115);
        trackEvent.addProperty("tab_name", paramValue);
        EventTracker.track(trackEvent);
    }

    /**
     * Refreshes only children that already exist. Tabs never opened are skipped; the dividend
     * child, for one, loads by itself when its view is created.
     */
    public void refresh() {
        if (dividendFragment != null) {
            dividendFragment.refreshData();
        }

        if (addtionsFragment != null) {
            addtionsFragment.refresh();
        }

        if (allotmentFragment != null) {
            allotmentFragment.refresh();
        }
    }
}
