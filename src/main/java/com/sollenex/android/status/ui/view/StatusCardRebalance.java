/*
 * Shows one portfolio rebalance card. bind turns the card data into a CubeBalanceData and shows
 * the title, colour bar and total gain. It then builds one StatusCardRebalanceItem row per entry
 * in balanceHistories and adds a bottom line of text when more than two stocks are involved.
 * Clicking the card opens the portfolio's detail page with the cube id and records a tracking
 * event.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.model.Card;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.status.ui.model.CubeBalanceData;

/**
 * 调仓信息卡片
 */
public class StatusCardRebalance extends FrameLayout {
    /**
     * Null when the card had no data. The click listener checks for this and does nothing.
     */
    private CubeBalanceData rebalanceModel;
    private WeakMessageHandler msgDispatcher;
    private View rootView;


    @BindView(R.id.trade_rebalance_item_container)
    LinearLayout itemContainer;
    @BindView(R.id.mothgain)
    TextView mothgain;
    @BindView(R.id.bottom_text)
    TextView bottom;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.title_line)
    View titleLine;

    public StatusCardRebalance(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardRebalance(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardRebalance(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The root view is inflated without a parent and then added with MATCH_PARENT params, so
        // it fills this frame.
        rootView = LayoutInflater.from(context).inflate(R.layout.trade_rebalance_item_layout, null);
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ButterKnife.bind(this);
    }

    /**
     * If parsing returns null, bind returns early and leaves the views and root listener from any
     * earlier bind. The listener then does nothing, because rebalanceModel is null.
     */
    public void bind(Card card) {

        rebalanceModel = parseRebalance(card);

        if (rebalanceModel == null)
            return;

        titleLine.setBackgroundColor(rebalanceModel.color);
        rootView.setOnClickListener(cubeClickListener);
        title.setText(rebalanceModel.name);
        if (rebalanceModel.totalGain != null) {
            // Zero or a positive gain is shown in red, and a negative gain in green.
            if (rebalanceModel.totalGain.floatValue() >= 0f) {
                mothgain.setTextColor(ResourceUtils.getColor(R.color.red));
            } else {
                mothgain.setTextColor(ResourceUtils.getColor(R.color.grn));
            }
            // A gain of 3.5 shows as " 3.5%", with a leading space. A null gain shows as " --%".
            mothgain.setText(" " + (rebalanceModel.totalGain + "%"));
        } else {
            mothgain.setText(" --%");

        }
        FontHelper.applyMediumFont(getContext(), mothgain);

        // The old rows are cleared first so that rebinding a recycled card does not stack new rows
        // on top of old ones.
        itemContainer.removeAllViews();
        if (null != rebalanceModel.balanceHistories && rebalanceModel.balanceHistories.size() > 0) {
            for (int i = 0; i < rebalanceModel.balanceHistories.size(); i++) {
                JsonObject itemObj = rebalanceModel.balanceHistories.get(i).getAsJsonObject();
                StatusCardRebalanceItem rebalanceItem = new StatusCardRebalanceItem(getContext());
                // When balanceStockCount is above 2, no row is marked as last, so every row keeps
                // its bottom divider and the bottom text follows. Otherwise only the final row
                // hides its divider. For example, with a count of 2 and two entries, row index 1
                // is the last row.
                rebalanceItem.bind(itemObj, rebalanceModel.isCn, rebalanceModel.balanceStockCount > 2 ? false : (i == rebalanceModel.balanceHistories.size() - 1));
                itemContainer.addView(rebalanceItem);
            }
        }

        // String.replace swaps every letter "m" in the template for the count. For example, with a
        // count of 5, each "m" becomes "5".
        bottom.setText(ResourceUtils.getString(R.string.trade_bottom).replace("m", "" + rebalanceModel.balanceStockCount));
        // The text is still filled in when the count is 2 or less, but it stays hidden.
        if (rebalanceModel.balanceStockCount <= 2) {
            bottom.setVisibility(GONE);
        } else {
            bottom.setVisibility(VISIBLE);
        }

    }

    /**
     * Returns null only for empty card data. Otherwise it builds the model straight from the card.
     */
    public CubeBalanceData parseRebalance(Card card) {
        if (TextUtils.isEmpty(card.data)) return null;
        return new CubeBalanceData(card);
    }


    private View.OnClickListener cubeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (rebalanceModel == null) return;
            //打开cube详情
            Intent intent = new Intent(getContext(), CubeActivity.class);
            // The activity receives the portfolio under the "extra_cube_id" key.
            intent.putExtra("extra_cube_id", rebalanceModel.cubeId);
            getContext().startActivity(intent);
            // 1300 12（点组合）
            TrackEvent trackEvent = new TrackEvent(1300, 12);
            trackEvent.addProperty("symbol", String.valueOf(rebalanceModel.cubeId));
            EventTracker.track(trackEvent);
        }
    };

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
