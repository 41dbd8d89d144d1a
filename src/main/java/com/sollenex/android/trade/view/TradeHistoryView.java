/*
 * Shows a trade history list with a column title row, an empty-state text and a current-section
 * label, all taken from one of two inflated layouts. The constructor caches the list, containers
 * and default column views; setTitle can add another header into the title container and, for type
 * 3, repoints the cached columns at it. setEmptyVisible attaches or detaches the empty view, and
 * setListView swaps another ListView in at the old one's position.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;

public class TradeHistoryView extends FrameLayout {

    private LoadingMoreListView listView;
    private TextView emptyView;
    private FrameLayout listContainer;
    private FrameLayout titleContainer;
    private Context context;
    private TextView columnOneView;
    private TextView columnTwoView;
    private TextView columnThreeView;
    private TextView columnFourView;
    private View currentSection;

    public TradeHistoryView(Context context) {
        this(context, false);
    }

    public TradeHistoryView(Context context, boolean isFullHeight) {
        this(context, null, isFullHeight);
    }

    public TradeHistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    public TradeHistoryView(Context context, AttributeSet attrs, boolean isFullHeight) {
        super(context, attrs);
        this.context = context;

        // isFullHeight only selects the layout; both must contain every id looked up below.
        if (isFullHeight) {
            LayoutInflater.from(context).inflate(R.layout.trade_history_view_with_full_height, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.trade_history_view, this, true);
        }
        listContainer = (FrameLayout) findViewById(R.id.list_view_container);
        listView = (LoadingMoreListView) findViewById(R.id.trade_history_list);
        titleContainer = (FrameLayout) findViewById(R.id.trade_history_title_container);
        emptyView = (TextView) findViewById(R.id.trade_history_empty);
        columnOneView = (TextView) findViewById(R.id.title_column_one);
        columnTwoView = (TextView) findViewById(R.id.title_column_two);
        columnThreeView = (TextView) findViewById(R.id.title_column_three);
        columnFourView = (TextView) findViewById(R.id.title_column_four);
        currentSection = findViewById(R.id.current_section);

        // Same minimum as the expandable variant: screen height less 150 dp.
        setMinimumHeight((int) (DensityUtil.getScreenHeight(context) - DensityUtil.dpToPx(150)));
    }

    /**
     * Shows the section label on first use and updates its text; title must not be null, since
     * equals is called on it.
     */
    public void setCurrentSectionTitle(String title) {
        if (currentSection.getVisibility() != VISIBLE) {
            // The visibility change is posted, so it takes effect after this call returns rather
            // than immediately.
            post(new Runnable() {
                @Override
                public void run() {
                    currentSection.setVisibility(VISIBLE);
                }
            });
        }
        TextView titleTextView = (TextView) currentSection.findViewById(R.id.section_title);
        // Skips setText when the text is unchanged, avoiding a text reset and relayout on every
        // call.
        if (title.equals(titleTextView.getText().toString())) {
            return;
        }
        titleTextView.setText(title);
    }

    public LoadingMoreListView getListView() {
        return listView;
    }

    public void setEmptyText(String text) {
        emptyView.setText(text);
    }

    public void hideTitle() {
        titleContainer.setVisibility(GONE);
    }

    public void showTitle() {
        titleContainer.setVisibility(VISIBLE);
    }

    /**
     * With the empty view attached, the list shows it in its place whenever the adapter is empty;
     * detaching it stops that switch and keeps the text GONE.
     */
    public void setEmptyVisible(boolean isVisible) {
        if (isVisible) {
            listView.setEmptyView(emptyView);
            emptyView.setVisibility(VISIBLE);
        } else {
            listView.setEmptyView(null);
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Adds a header for types 3, 6 and 5; other values add nothing, and only type 3 replaces the
     * cached column views.
     */
    public void setTitle(int viewType) {
        switch (viewType) {
            case 3:
                View fiveTitleView = LayoutInflater.from(context).inflate(R.layout.trade_performance_position_list_title_five_item, this, false);
                titleContainer.addView(fiveTitleView);

                // From here the cached columns point into the five-column header, so later use of
                // them affects this header, not the one from the constructor layout.
                columnOneView = (TextView) fiveTitleView.findViewById(R.id.title_column_one);
                columnTwoView = (TextView) fiveTitleView.findViewById(R.id.title_column_two);
                columnThreeView = (TextView) fiveTitleView.findViewById(R.id.title_column_three);
                columnFourView = (TextView) fiveTitleView.findViewById(R.id.title_column_four);
                TextView titleFive = (TextView) fiveTitleView.findViewById(R.id.title_column_five);
                columnOneView.setText(R.string.trade_history_trust_deed_header_column_1);
                columnTwoView.setText(R.string.trade_history_trust_deed_header_column_2);
                columnThreeView.setText(R.string.trade_history_trust_deed_header_column_3);
                columnFourView.setText(R.string.trade_history_trust_deed_header_column_4);
                titleFive.setText(R.string.trade_history_trust_deed_header_column_5);
                break;
            case 6:
                // Simulated position header with the icons of its three columns removed.
                RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.trade_simulate_position_list_header, this, false);
                TextView tvSimulateMarketVal = (TextView) rl.findViewById(R.id.title_market_value);
                tvSimulateMarketVal.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView tvSimulateCurrent = (TextView) rl.findViewById(R.id.title_current);
                tvSimulateCurrent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView tvSimulateProfitLoss = (TextView) rl.findViewById(R.id.title_profit_loss);
                tvSimulateProfitLoss.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // A 1 px full-width line in the theme's line color; with no RelativeLayout rules
                // it sits at the header's top left.
                View divider = new View(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                divider.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_line, getContext().getTheme()));
                divider.setLayoutParams(params);
                rl.addView(divider);
                titleContainer.addView(rl);
                break;
            case 5:
                titleContainer.addView(LayoutInflater.from(context).inflate(R.layout.trade_position_list_title, this, false));
                break;
        }

    }

    /**
     * Replaces the first ListView child of the list container: the new list is inserted at the old
     * one's index before the old one is removed, so child order is kept; with no ListView child
     * nothing changes.
     */
    public void setListView(ListView listView) {
        for (int i = 0; i < listContainer.getChildCount(); i++) {
            View child = listContainer.getChildAt(i);
            if (child instanceof ListView) {
                listContainer.addView(listView, listContainer.indexOfChild(child),
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                listContainer.removeView(child);
                break;
            }
        }
    }
}
