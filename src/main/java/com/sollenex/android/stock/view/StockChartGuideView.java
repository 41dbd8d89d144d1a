/*
 * Overlay that inflates the chart guide layout into itself and hides itself when its close button
 * is tapped.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sollenex.android.R;

public class StockChartGuideView extends LinearLayout {

    public StockChartGuideView(Context context) {
        this(context, null);
    }

    public StockChartGuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Being clickable makes the overlay consume taps, so they do not reach views beneath it
        // while it is shown.
        setClickable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_stock_chart_guide, this);

        View close = findViewById(R.id.stock_chart_guide_btn);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * GONE removes the overlay from layout as well as from sight, and nothing here shows it again.
     */
    public void hide() {
        setVisibility(GONE);
    }
}
