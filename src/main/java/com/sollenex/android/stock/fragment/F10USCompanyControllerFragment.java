/*
 * Lists a US company's executives (name, position, salary) in a CommonInfoListView, fetched by the
 * quote's symbol. quote and isAll are read in onCreateView. onViewCreated finds the views before
 * calling refresh, because the success callback writes to usLeadersListView. When isAll is false
 * the title header is shown and the list is cut to five rows; when true, the header is hidden and
 * every row is shown. Tapping the header opens F10CompanyControllerActivity with the quote and
 * records a tracking event.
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
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyControllerActivity;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.USF10CompanyLeaders;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;

import java.util.List;

public class F10USCompanyControllerFragment extends BaseFragment {
    private StockQuote quote;
    private boolean isAll;
    private CommonInfoListView usLeadersListView;

    public static F10USCompanyControllerFragment getInstance(StockQuote quote, boolean isAll) {
        F10USCompanyControllerFragment usCompanyLeaderFragment = new F10USCompanyControllerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("isAll", isAll);
        usCompanyLeaderFragment.setArguments(bundle);
        return usCompanyLeaderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays null if the argument is absent, and then refresh does nothing.
            quote = bundle.getParcelable("quote");
            isAll = bundle.getBoolean("isAll");
        }
        return inflater.inflate(R.layout.fragment_f10_us_company_controller, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TabTitleView tabTitleView = (TabTitleView) findViewById(R.id.us_leaders_tab_title);
        tabTitleView.setVisibility(isAll ? View.GONE : View.VISIBLE);
        usLeadersListView = (CommonInfoListView) findViewById(R.id.us_leaders_list_view);
        usLeadersListView.setTitleTextSize(13);
        usLeadersListView.setContentTextSize(13);
        refresh();
        tabTitleView.setData("公司高管", "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看更多
                Intent intent = new Intent(getContext(), F10CompanyControllerActivity.class);
                // The same quote is handed on, so the detail screen loads the same symbol.
                intent.putExtra("quote",quote);
                startActivity(intent);
                TrackEvent trackEvent = new TrackEvent(1600, 89);
                trackEvent.putParam("bar_name", "公司高管");
                EventTracker.track(trackEvent);
            }
        });

    }

    public void refresh() {
        if (quote == null) {
            return;
        }
        ApiSession.getHttpClient().fetchCompanyLeaders(quote.symbol, new HostBoundRequest<USF10CompanyLeaders>(this) {
            @Override
            public void onSuccess(USF10CompanyLeaders response) {
                // A null or empty item list leaves the view as it was.
                if (response.getItems() != null && response.getItems().size() > 0) {
                    // The salary header takes the first item's currency code, so "USD" gives
                    // "年薪(USD)". Without a code, rows are set through setData with no titles
                    // passed.
                    if(response.getItems().get(0) != null && response.getItems().get(0).getCurrency_code() != null) {
                        CharSequence[] mTitles = new CharSequence[]{"高管", "职务", "年薪(" + response.getItems().get(0).getCurrency_code() + ")"};
                        // Only the titled path is wrapped; an exception there is printed and the
                        // list keeps its old content.
                        try {
                            usLeadersListView.setTitleAndData(mTitles, convertCommonInfoViewData(response.getItems()));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        usLeadersListView.setData(convertCommonInfoViewData(response.getItems()));
                    }
                }
            }

            @Override
            public void onFailure(SNBFClientException cause) {

            }
        });
    }

    private CharSequence[][] convertCommonInfoViewData(List<USF10CompanyLeaders.ItemsBean> items) {
        // For example, with 8 items and isAll false, rows 0 to 4 are kept. subList is a view over
        // the response list, not a copy.
        if (!isAll && items.size() > 5) {
            items = items.subList(0, 5);
        }
        CharSequence[][] mObjects2 = new CharSequence[items.size()][];
        for (int j = 0; j < items.size(); j++) {
            USF10CompanyLeaders.ItemsBean usShareholder = items.get(j);
            // The row has four slots, but the loop fills only three, so the last slot stays null.
            CharSequence[] mObjectsFirstRow = new CharSequence[3 + 1];
            int i = 0;
            // Column order is name, position, salary; a null field shows "--".
            for (i = 0; i < 3; i++) {
                if (i == 0) {
                    mObjectsFirstRow[i] = usShareholder.getManager_name() == null ? "--" : usShareholder.getManager_name();
                } else if (i == 1) {
                    mObjectsFirstRow[i] = usShareholder.getPosition_name_cn() == null ? "--" : usShareholder.getPosition_name_cn();
                } else if (i == 2) {
                    mObjectsFirstRow[i] = usShareholder.getSalary() == null ? "--" : NumberFormatter.formatMoneyNullable(usShareholder.getSalary());
                }
            }
            mObjects2[j] = mObjectsFirstRow;
        }
        return mObjects2;
    }
}
