/*
 * Lists a quote's executives as rows of four columns: name, position, shares held and annual
 * salary. The flow matches the holding-change list: the arguments supply the quote and an easy
 * flag, onViewCreated sets the header and calls refreshData, and a successful response clears the
 * rows and rebuilds them from data.items, capped at five in easy mode. A loading dialog is shown
 * and dismissed only when the host context is F10CompanyControllerActivity. All cells use the
 * theme's primary text color.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyControllerActivity;
import com.sollenex.android.stock.model.F10CompanyIntroductionBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.TabList4View;
import com.sollenex.android.stockchart.util.FormatUtil;

public class F10CompanyControllerIntroductionFragment extends BaseFragment {

    TabList4View header;
    StockQuote quote;
    View empty;
    LinearLayout llContent;
    /**
     * When true, only the first five executives are listed; the tabbed parent always passes true.
     */
    boolean easy = false;

    public static F10CompanyControllerIntroductionFragment getInstance(StockQuote quote, boolean easy){
        F10CompanyControllerIntroductionFragment fragment = new F10CompanyControllerIntroductionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("easy", easy);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on arguments being present, which getInstance always provides.
        quote = getArguments().getParcelable("quote");
        easy = getArguments().getBoolean("easy", false);
        return inflater.inflate(R.layout.fragment_f10_company_introduction, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        header = (TabList4View) findViewById(R.id.tab_header);
        empty = findViewById(R.id.view_empty);
        llContent = (LinearLayout) findViewById(R.id.ll_content);

        // Rows built in refreshData fill their columns in this same order.
        header.setTexts("高管", "职务", "持股数", "年薪(元)");
        refreshData();
    }

    public void refreshData() {
        if(quote == null){
            return;
        }
        // The dialog appears only when hosted directly by that activity, not inside the tabbed
        // parent fragment.
        if(getContext() instanceof F10CompanyControllerActivity){
            ((F10CompanyControllerActivity) getContext()).showRequestingDialog();
        }
        ApiSession.getHttpClient().fetchManagerIntroductions(quote.symbol, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onFailure(SNBFClientException exception) {
                if(getContext() instanceof F10CompanyControllerActivity){
                    ((F10CompanyControllerActivity) getContext()).dismissLoadingDialog();
                }
            }

            @Override
            public void onSuccess(JsonObject jsonbf) {
                if(getContext() instanceof F10CompanyControllerActivity){
                    ((F10CompanyControllerActivity) getContext()).dismissLoadingDialog();
                }
                // A null body leaves the existing rows untouched.
                if(jsonbf != null){
                    // Clearing first keeps a repeated refresh from stacking duplicate rows.
                    llContent.removeAllViews();
                    JsonObject dataJsonObject = jsonbf.getAsJsonObject("data");
                    JsonArray items = dataJsonObject.getAsJsonArray("items");
                    if (items.size() > 0) {
                        empty.setVisibility(View.GONE);
                        header.setVisibility(View.VISIBLE);
                        int count = items.size();
                        // For example, 8 items in easy mode give 5 rows; without easy mode all 8
                        // are shown.
                        if(easy && count > 5){
                            count = 5;
                        }
                        for (int i = 0; i < count; i++) {
                            JsonElement jsonElement = items.get(i);
                            F10CompanyIntroductionBean bean = GsonUtil.getGson().fromJson(jsonElement, F10CompanyIntroductionBean.class);
                            TabList4View view = new TabList4View(getContext());
                            // Name and position are used as given; shares held are formatted as a
                            // long and salary as a double, and a missing value shows "- -".
                            view.setTexts(getChar(bean.personal_name), getChar(bean.position_name),
                                    getChar(bean.held_num == null ? "- -" : FormatUtil.formatNumber(bean.held_num.longValue())),
                                    getChar(bean.annual_salary == null? "- -" : FormatUtil.formatNumber(bean.annual_salary.doubleValue())));
                            llContent.addView(view);
                        }
                    }else {
                        empty.setVisibility(View.VISIBLE);
                        header.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    /**
     * The theme color is looked up again on every call, once per cell.
     */
    private CharSequence getChar(String string){
        int color = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
