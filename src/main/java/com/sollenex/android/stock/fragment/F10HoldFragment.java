/*
 * Shows a compact institutional holding card on the stock page. A title bar opens
 * F10CompanyHoldActivity for the same quote and logs the tap. Below it sits an embedded
 * F10HoldChildFragment in easy mode, limited to five rows. refresh reruns that child's US or HS
 * load, chosen by the quote type.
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
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.stock.F10CompanyHoldActivity;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.TabTitleView;

public class F10HoldFragment extends BaseFragment {
    /**
     * Read from the arguments, when present; a null value skips the child and makes refresh do
     * nothing.
     */
    private StockQuote quote;

    private F10HoldChildFragment childFragment;

    public static F10HoldFragment getInstance(StockQuote quote) {
        F10HoldFragment f10BasicFragment = new F10HoldFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        f10BasicFragment.setArguments(bundle);
        return f10BasicFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }

        return inflater.inflate(R.layout.fragment_f10_hold, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        ((TabTitleView) findViewById(R.id.tab_title)).setData("机构持仓", "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the quote to the full holding screen, then records a tap event with the
                // bar name.
                Intent intent = new Intent(getContext(), F10CompanyHoldActivity.class);
                intent.putExtra("quote", quote);
                startActivity(intent);
                TrackEvent trackEvent = new TrackEvent(1600, 89);
                trackEvent.addProperty("bar_name", "机构持仓");
                EventTracker.track(trackEvent);
            }
        });

        // The title click is wired before this check, so it works even without a quote, but no
        // child list is added.
        if (quote == null) {
            return;
        }
        // Easy mode keeps this card at five rows at most.
        childFragment = F10HoldChildFragment.getInstance(quote, true);
        getChildFragmentManager().beginTransaction().add(R.id.fl_container, childFragment)
                .show(childFragment).commit();
    }

    /**
     * Does nothing until onViewCreated has added the child; the quote type picks the same branch
     * as the child's own first load.
     */
    public void refresh() {
        if (childFragment != null) {
            if (PriceFormatter.isUsType(quote.type)) {
                childFragment.refreshUSData();
            } else {
                childFragment.refreshHSData();
            }

        }
    }
}
