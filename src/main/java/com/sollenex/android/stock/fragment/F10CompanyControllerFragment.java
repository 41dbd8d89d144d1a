/*
 * Hosts two child lists about company executives (an introduction list and a holding-change list)
 * in one container and switches between them with a two-button group. Each child is created on its
 * first selection and added under the tag "introduction" or "handle". After that, tabs are
 * switched by hiding and showing the children rather than replacing them, so each keeps the rows
 * it has loaded. onViewCreated sets the title, installs the switch listener, picks up any tagged
 * children the child manager restored, and then selects position 0. Both children are created in
 * easy mode; tapping the title opens F10CompanyControllerActivity with the quote, and refresh
 * forwards to whichever children exist.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.stock.F10CompanyControllerActivity;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.android.stock.view.TabTitleView;

public class F10CompanyControllerFragment extends BaseFragment {

    /**
     * Package-private child references; each is null until its tab is first selected or until it
     * is found by tag after a restore.
     */
    F10CompanyControllerIntroductionFragment introductionFragment;
    F10CompanyControllerHandleFragment handleFragment;
    private StockQuote quote;
    private SNBTabSwitchButtonGroup switchBtn;

    public static F10CompanyControllerFragment getInstance(StockQuote quote) {
        F10CompanyControllerFragment fragment = new F10CompanyControllerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }
        return inflater.inflate(R.layout.fragment_f10_company_controller, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TabTitleView tabTitleView = (TabTitleView) findViewById(R.id.tab_title);
        // Opens the full executive activity with the quote as an extra, then logs the tab bar
        // event.
        tabTitleView.setData("公司高管","", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), F10CompanyControllerActivity.class);
                // The cast selects the putExtra(String, Parcelable) overload.
                intent.putExtra("quote", (Parcelable) quote);
                startActivity(intent);
                TrackEvent event = new TrackEvent(1600, 89);
                event.addProperty("bar_name", "公司高管");
                EventTracker.track(event);
            }
        });

        switchBtn = (SNBTabSwitchButtonGroup) findViewById(R.id.switch_button);
        switchBtn.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String text, int position) {
                // With no quote, no child is created and no tab event is logged.
                if (quote == null) {
                    return;
                }
                String typeName = "";
                if (position == 0) {
                    typeName = "高管简介";
                    // Created only on the first selection, in easy mode, and added to fl_container
                    // under the tag that the lookup below searches for.
                    if (introductionFragment == null) {
                        introductionFragment = F10CompanyControllerIntroductionFragment.getInstance(quote,true);
                        getChildFragmentManager().beginTransaction().add(R.id.fl_container, introductionFragment, "introduction").commit();
                    }
                    // The other child, if it exists, is hidden in its own transaction before this
                    // one is shown; each step is committed separately, in the order add, hide,
                    // show.
                    if (handleFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(handleFragment).commit();
                    }
                    // A freshly added fragment is already visible; this show matters when the
                    // child was hidden by an earlier switch.
                    getChildFragmentManager().beginTransaction().show(introductionFragment).commit();
                } else if (position == 1) {
                    typeName = "高管增减持";
                    if (handleFragment == null) {
                        handleFragment = F10CompanyControllerHandleFragment.getInstance(quote,true);
                        getChildFragmentManager().beginTransaction().add(R.id.fl_container, handleFragment, "handle").commit();
                    }
                    if (introductionFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(introductionFragment).commit();
                    }
                    getChildFragmentManager().beginTransaction().show(handleFragment).commit();
                }
                // Logged for both positions; for any other position typeName stays empty.
                TrackEvent event = new TrackEvent(1600, 92);
                event.addProperty("tab_name", typeName);
                EventTracker.track(event);
            }
        });
        // Children restored by the child manager are picked up again by tag.
        introductionFragment = (F10CompanyControllerIntroductionFragment) getChildFragmentManager().findFragmentByTag("introduction");
        handleFragment = (F10CompanyControllerHandleFragment) getChildFragmentManager().findFragmentByTag("handle");
        // The lookup above runs before this selection so that restored children are already in the
        // fields whenever the switch listener runs; otherwise a second child would be added under
        // the same tag.
        switchBtn.setCurrentItem(0);
    }

    /**
     * Reaches only children that already exist; a tab never selected fetches its data when it is
     * first created, because its onViewCreated calls refreshData.
     */
    public void refresh() {
        if (introductionFragment != null) {
            introductionFragment.refreshData();
        }
        if (handleFragment != null) {
            handleFragment.refreshData();
        }
    }
}
