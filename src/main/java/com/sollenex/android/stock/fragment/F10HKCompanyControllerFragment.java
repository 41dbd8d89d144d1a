/*
 * Shows the executives of a Hong Kong-listed company as a two-column list of name and
 * psnname_ogdis. With isAll false, the title is visible, links to F10CompanyControllerActivity and
 * logs a click, and the list is capped at five people. With isAll true, the title is hidden and
 * every entry is listed. onViewCreated binds the list, sets both text sizes, then calls refresh.
 * refresh requests the leaders by symbol and fills the list from the response.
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
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyControllerActivity;
import com.sollenex.android.stock.model.HKF10CompanyLeaders;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;

import java.util.List;

/**
 * 个股f10页：
 * 公司高管:（港股）
 */
public class F10HKCompanyControllerFragment extends BaseFragment {
    private CommonInfoListView hkLeadersListView;
    private StockQuote quote;
    /**
     * Full-list mode: hides the title and removes the five-row cap. It is read from the arguments
     * in onCreateView.
     */
    private boolean isAll = false;

    public static F10HKCompanyControllerFragment getInstance(StockQuote quote, boolean isAll) {
        F10HKCompanyControllerFragment hkCompanyControllerFragment = new F10HKCompanyControllerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("isAll", isAll);
        hkCompanyControllerFragment.setArguments(bundle);
        return hkCompanyControllerFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            isAll = getArguments().getBoolean("isAll");
        }
        return inflater.inflate(R.layout.fragment_f10_hk_company_controller, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TabTitleView tabTitleView = (TabTitleView) findViewById(R.id.hk_leaders_tab_title);
        // The title row only appears on the short card. The full page hides it, since that page is
        // the link target.
        tabTitleView.setVisibility(isAll ? View.GONE : View.VISIBLE);
        hkLeadersListView = (CommonInfoListView) findViewById(R.id.hk_leaders_list_view);
        hkLeadersListView.setTitleTextSize(13);
        hkLeadersListView.setContentTextSize(13);
        // The request is asynchronous, so wiring the title afterwards still happens before any
        // response arrives.
        refresh();
        // 标题
        tabTitleView.setData("公司高管", "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full executives page with the same quote, then logs a tracking event
                // tagged with the bar name.
                Intent intent = new Intent(getContext(), F10CompanyControllerActivity.class);
                intent.putExtra("quote", quote);
                startActivity(intent);
                TrackEvent trackEvent = new TrackEvent(1600, 89);
                trackEvent.addProperty("bar_name", "公司高管");
                EventTracker.track(trackEvent);
            }
        });
    }

    public void refresh() {
        // Without a quote no request is made and the list stays empty.
        if (quote == null) {
            return;
        }

        ApiSession.getHttpClient().getHKF10CompanyLeaders(quote.symbol, new HostBoundRequest<HKF10CompanyLeaders>(this) {
            @Override
            public void onResponse(HKF10CompanyLeaders f10HKCompanyLeaders) {
                // A null or empty skholder list leaves the current rows untouched instead of
                // clearing them.
                if (f10HKCompanyLeaders.getSkholder() != null && f10HKCompanyLeaders.getSkholder().size() > 0) {
                    hkLeadersListView.setData(convertCommonInfoViewData(f10HKCompanyLeaders.getSkholder()));
                }
            }

            // Failures are ignored, so the list keeps whatever it last showed.
            @Override
            public void onErrorResponse(SNBFClientException exception) {
            }
        });
    }

    /**
     * Converts each leader into one row, applying the five-entry cap unless isAll is set.
     */
    private CharSequence[][] convertCommonInfoViewData(List<HKF10CompanyLeaders.SkholderBean> skholder) {
        List<HKF10CompanyLeaders.SkholderBean> data;
        if (isAll) {
            data = skholder;
        } else {
            // subList gives a view of the first five entries: 12 leaders give 5 rows and 3 give 3.
            data = skholder.size() > 5 ? skholder.subList(0, 5) : skholder;
        }
        int size = 2;
        CharSequence[][] commonInfo = new CharSequence[data.size()][];

        for (int i = 0; i < data.size(); i++) {
            HKF10CompanyLeaders.SkholderBean skholderBean = data.get(i);
            CharSequence[] itemData = new CharSequence[4];
            for (int j = 0; j < size; j++) {
                if (j == 0) {
                    // Missing values show as "--". Cells are plain strings, with no colour span
                    // applied.
                    itemData[j] = skholderBean.getName() == null ? "--" : skholderBean.getName();
                } else if (j == 1) {
                    itemData[j] = skholderBean.getPsnname_ogdis() == null ? "--" : skholderBean.getPsnname_ogdis();
                }
            }
            commonInfo[i] = itemData;
        }
        return commonInfo;
    }

}
