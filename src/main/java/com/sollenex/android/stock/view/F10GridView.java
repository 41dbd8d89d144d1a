/*
 * Lays out industry or concept plate cells in a two-column grid, each cell showing a name and a
 * coloured signed percentage. setItems stores the list and a rank title, and bindItems then
 * rebuilds the cells from it. The overridden one-argument addView places each new cell into a row
 * holding two cells. Tapping a cell opens the ranking screen for that plate and records an
 * analytics event.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.model.HSF10Concept;
import com.sollenex.android.stock.model.HSF10Industry;

import java.util.List;

public class F10GridView extends LinearLayout {

    private Context context;
    /**
     * Raw list; only HSF10Industry and HSF10Concept entries supply a name, percentage and code in
     * bindItems.
     */
    private List items;
    /**
     * Counts cells placed through the one-argument addView, not rows. The row index is childCount
     * / 2, and removeAllViews resets the count to 0 so a rebuild starts at row 0.
     */
    private int childCount = 0;
    private String rankTitle;
    private StockColorScheme colorHelper;

    public F10GridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        colorHelper = StockColorScheme.getInstance();
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setItems(List items, String rankTitle) {
        this.items = items;
        this.rankTitle = rankTitle;
    }

    // Children are laid out two per row, each row being a horizontal LinearLayout
    @Override
    public void addView(View child) {
        // Example: cell 0 creates row 0, cell 1 joins row 0, cell 2 creates row 1. With weightSum
        // 2 and weight 1, each cell takes half a row.
        if (childCount % 2 == 0) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setWeightSum(2);
            super.addView(layout);
        }
        LinearLayout layout = (LinearLayout) super.getChildAt(childCount / 2);
        layout.addView(child);
        // The cast relies on the cell carrying LinearLayout params once it is inside the row.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
        lp.weight = 1;
        child.setLayoutParams(lp);
        childCount++;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        childCount = 0;
    }

    public void bindItems() {
        // A null or empty list returns before removeAllViews, so cells from an earlier bind stay
        // on screen.
        if (this.items == null || this.items.size() == 0) {
            return;
        }
        this.removeAllViews();
        for (int i = 0; i < this.items.size(); i++) {
            String title = "";
            double net = 0;
            String plateCode = "";
            Object object = items.get(i);
            // An entry of any other type still gets a cell, with an empty title, a 0 percentage
            // and an empty plate code.
            if (object instanceof HSF10Industry) {
                HSF10Industry model = (HSF10Industry) object;
                title = model.getIndustrytName();
                net = model.getIndustryPercent();
                plateCode = model.getIndustryCode();
            } else if (object instanceof HSF10Concept) {
                HSF10Concept model = (HSF10Concept) object;
                title = model.getConceptName();
                net = model.getConceptPercent();
                plateCode = model.getConceptCode();
            }
            final String modelId = plateCode;
            final String rankTitleText = title;
            // The cell is inflated against this layout without attaching it, which gives it
            // LinearLayout params; addView below then places it into a row.
            View view = LayoutInflater.from(context).inflate(R.layout.item_stock_detail_f10_industry, this, false);
            TextView nameView = (TextView) view.findViewById(R.id.plate_title);
            TextView netView = (TextView) view.findViewById(R.id.plate_fluctuate);
            nameView.setText(title);
            netView.setTextColor(colorHelper.getChangeColor(net));
            netView.setText(NumberFormatter.formatSignedPercent(net, 2));
            addView(view);
            // Even indexes are left-column cells, and their 20dp right margin forms the gap
            // between the two columns.
            if (i % 2 == 0) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                mlp.rightMargin = (int) DensityUtil.dp2px(20);
                view.setLayoutParams(mlp);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rankTitle is read when the cell is clicked, so it reflects the latest
                    // setItems call rather than the one in effect at bind time.
                    StockRankMoreTableActivity.startIndustryRank(context, modelId, rankTitleText, rankTitle);
                    TrackEvent trackEvent = new TrackEvent(1600, 90);
                    EventTracker.track(trackEvent);
                }
            });
        }
    }
}
