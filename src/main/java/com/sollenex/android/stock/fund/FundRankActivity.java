/*
 * Shows a fund's performance by period from the FundDetail passed in the "rank_detail_data_key"
 * extra. onCreate hides the action bar, sets the layout and calls initViews. initViews wires the
 * custom title and back button and hands detail.fund_derived to renderDerived. renderDerived fills
 * rankContainer with a title row and seven period rows, each pairing a growth rate formatted by
 * setIncreaseText with a rank text from toDisplayText.
 */
package com.sollenex.android.stock.fund;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.fund.FundDerived;
import com.sollenex.android.common.model.fund.FundDetail;

public class FundRankActivity extends BaseActivity {

    FundDetail detail;
    TextView titleView11;
    ImageView backButton;
    LinearLayout rankContainer;
    StockColorScheme colorHelper = StockColorScheme.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout brings its own title and back views, so the framework action bar is hidden.
        getSupportActionBar().hide();
        setContentView(R.layout.fund_rank_detail);
        detail = getIntent().getParcelableExtra("rank_detail_data_key");
        initViews();
    }

    /**
     * Only delegates; all setup is in the one-argument onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    private void initViews() {
        rankContainer = (LinearLayout) findViewById(R.id.rank_container);
        titleView11 = (TextView) findViewById(R.id.action_title);
        titleView11.setText("业绩表现");
        backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back view closes this activity.
                FundRankActivity.this.finish();
            }
        });
        renderDerived(detail.fund_derived);
    }

    private View createTitleRow(ViewGroup container) {
        View item = LayoutInflater.from(this).inflate(R.layout.fund_rank_detail_title_item, container, false);
        item.findViewById(R.id.line).setVisibility(View.VISIBLE);
        return item;
    }

    /**
     * Inflates a row against container without attaching it, fills date, rate and rank, and only
     * ever turns the divider on. With showDivider false, the layout's own visibility for the line
     * stays.
     */
    private View createRankRow(String date, String rate, SpannableString rank, ViewGroup container, boolean showDivider) {
        View item = LayoutInflater.from(this).inflate(R.layout.fund_rank_detail_item, container, false);
        ((TextView) item.findViewById(R.id.rank_date)).setText(date);
        TextView rateView = ((TextView) item.findViewById(R.id.rank_increase));
        setIncreaseText(rateView, rate);
        ((TextView) item.findViewById(R.id.rank_rank)).setText(rank);
        if (showDivider) {
            item.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        return item;
    }

    /**
     * Empty or null text shows "--" and leaves the text color unchanged. Otherwise the value is
     * parsed as a float, colored by its sign and shown with two decimals: "3.456" gives "+3.46%",
     * "-1.2" gives "-1.20%" and "0" gives "0.00%".
     */
    private void setIncreaseText(TextView increaseTextView, String realText) {
        if (!TextUtils.isEmpty(realText)) {
            float change = Float.valueOf(realText);
            if (change > 0) {
                increaseTextView.setTextColor(colorHelper.getChangeColor(change));
                increaseTextView.setText("+" + String.format("%.2f", change) + "%");
            } else if (change < 0) {
                increaseTextView.setTextColor(colorHelper.getChangeColor(change));
                increaseTextView.setText(String.format("%.2f", change) + "%");
            } else {
                increaseTextView.setTextColor(colorHelper.getChangeColor(change));
                increaseTextView.setText(String.format("%.2f", change) + "%");
            }
        } else {
            increaseTextView.setText("--");
        }
    }

    private void renderDerived(FundDerived derived) {
        // With no derived data, the container is left as the layout defines it.
        if (derived == null) {
            return;
        }
        // Clearing first keeps a second render from duplicating rows.
        rankContainer.removeAllViews();
        rankContainer.addView(createTitleRow(rankContainer));
        // Rows run from one month through three and six months and one, three and five years to
        // since inception; every row but the last carries a divider.
        rankContainer.addView(createRankRow("近一个月", derived.nav_grl1m, toDisplayText(derived.srank_l1m), rankContainer, true));
        rankContainer.addView(createRankRow("近三个月", derived.nav_grl3m, toDisplayText(derived.srank_l3m), rankContainer, true));
        rankContainer.addView(createRankRow("近六个月", derived.nav_grl6m, toDisplayText(derived.srank_l6m), rankContainer, true));
        rankContainer.addView(createRankRow("近一年", derived.nav_grl1y, toDisplayText(derived.srank_l1y), rankContainer, true));
        rankContainer.addView(createRankRow("近三年", derived.nav_grl3y, toDisplayText(derived.srank_l3y), rankContainer, true));
        rankContainer.addView(createRankRow("近五年", derived.nav_grl5y, toDisplayText(derived.srank_l5y), rankContainer, true));
        rankContainer.addView(createRankRow("成立以来", derived.nav_grbase, toDisplayText(derived.srank_base), rankContainer, false));
    }

    /**
     * Null or empty rank text becomes "--"; the result is wrapped as a SpannableString with no
     * spans added.
     */
    private SpannableString toDisplayText(String srank) {
        String showTxt = TextUtils.isEmpty(srank) ? "--" : srank;
        return new SpannableString(showTxt);
    }

    @Override
    protected void applyTheme() {
        // Chooses the night or day style from ThemeManager's current mode.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
