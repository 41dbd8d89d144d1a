/*
 * Lists a portfolio's holdings as rows grouped under sticky section headers by segment name,
 * showing each holding's share and each segment's summed share. Callers fill the shared state
 * directly and then refresh: the holdings list, the quotes map keyed by symbol, the stocks map
 * keyed by stock id as a string, per-symbol volume overrides in holdingVolumes, and totalAssets.
 * getView, getHeaderView, getTotalValue and getCashPercent all compute from that state at the time
 * they run. With showProfit, percentages come from quote price times volume over totalAssets;
 * otherwise they come from each holding's stored weight. weightMode hides the edit controls and
 * makes a row tap open the stock screen instead of calling the listener.
 */
package com.sollenex.android.cube.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.cube.model.Holding;
import com.sollenex.android.cube.widget.SwitchItem;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows whose getHeaderId values are equal share one section header, which getHeaderView fills with
 * the segment's name, colour and summed percentage.
 */
public class CubeHoldingAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    /**
     * Per-symbol volume that, when present, replaces Holding.getVolume in row percentages,
     * getTotalValue and calculateSegmentWeight; callers edit it through getHoldingVolumes.
     */
    private final Map<String, Double> holdingVolumes = new HashMap<String, Double>();
    /**
     * Weak references to each header's right-hand percentage view, keyed by header position, so
     * these entries do not keep recycled header views alive.
     */
    private final SparseArray<WeakReference<TextView>> headerRefs = new SparseArray<WeakReference<TextView>>();
    public HoldingListener listener;
    private List<Holding> holdings;
    private Context context;
    private boolean weightMode = false;
    private boolean noSections = false;
    private boolean showProfit = false;
    /**
     * Divisor for every market-value percentage. It is 1.0 until setTotalAssets is called, and a
     * zero value makes those percentages infinite or NaN.
     */
    private double totalAssets = 1.0;
    private Map<String, Stock> stocks = new HashMap<String, Stock>();
    private Map<String, StockQuoteV4> quotes = new HashMap<String, StockQuoteV4>();
    public CubeHoldingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        holdings = new ArrayList<Holding>();
    }

    @Override
    public int getCount() {
        // holdings is null only if setHoldings was given null.
        if (holdings == null) {
            return 0;
        } else {
            return holdings.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (holdings == null) {
            return null;
        } else {
            return holdings.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a holding is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A SwitchItem offered as convertView is not reused; a fresh holding row is inflated so
        // the HoldingHolder cast below holds.
        if (view == null || view instanceof SwitchItem) {
            view = inflater.inflate(R.layout.cube_list_item_holding, parent, false);
            view.setTag(HoldingHolder.create(view));
        }
        final Holding holding = (Holding) getItem(position);

        StockQuoteV4 quote = quotes.get(holding.getStockSymbol());
        HoldingHolder holder = (HoldingHolder) view.getTag();
        holder.titleText.setText(holding.getStockName());
        // Without a quote only the symbol is shown. With one, the price and percentage follow,
        // with "+" only for a positive change because a negative percentage carries its own sign,
        // e.g. "ABC 12.30(+1.25%)".
        holder.codeText.setText(quote == null ? holding.getStockSymbol() : String.format("%s %.2f(%s%.2f%%)", holding.getStockSymbol(), quote.getCurrent(), quote.getChange() > 0 ? "+" : "", quote.getPercentage()));
        holder.holdingText.setText(String.format("%.2f%%", NumberFormatter.clampSmall(holding.getWeight(), 3)));

        // A missing quote counts as price 0, so the row shows 0.00%. With price 10, volume 200 and
        // totalAssets 8000 the ratio is 10 × 200 / 8000 × 100 = 25.00%.
        double currentPrice = quote == null ? 0.0 : quote.getCurrent();
        double volume = holdingVolumes.containsKey(holding.getStockSymbol()) ? holdingVolumes.get(holding.getStockSymbol()) : holding.getVolume();
        double segmentRatio = (currentPrice * volume) / totalAssets * 100.0;
        holder.smallText.setText(String.format("%.2f%%", NumberFormatter.clampSmall(segmentRatio, 4)));
        // The handler captures this row's holding and removes it only after the user confirms in
        // the dialog.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(context)
                        .content(R.string.tip_remove_holding)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                removeHolding(holding);
                            }
                        }).show();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // weightMode is read at click time, so changing it changes what existing rows do
                // on tap.
                if (weightMode) {
                    Intent intent = StockIntents.createStockIntentBySymbol(context, holding.getStockSymbol());
                    context.startActivity(intent);
                } else {
                    notifyHoldingClick(holding);
                }
            }
        });
        // Replaces the market-value ratio with the stored weight and shows the stored volume
        // rounded. If showProfit is also set, amountText is overwritten below with the possibly
        // overridden volume truncated; e.g. 199.6 shows 200 here but 199 afterwards.
        if (weightMode) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.adjustIcon.setVisibility(View.GONE);
            holder.holdingText.setPadding(0, 0, (int) DensityUtil.dpToPx(context, 15), 0);
            holder.smallText.setText(String.format("%.2f%%", holding.getWeight()));
            holder.amountText.setText(String.format("%.0f", holding.getVolume()));
        }
        // Recycled rows keep earlier layout changes, so visibility, margins and paddings are set
        // on every bind rather than once.
        if (showProfit) {
            holder.sharesCell.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.sharesCell.getLayoutParams();
            layoutParams.setMargins(0, 0, weightMode ? (int) DensityUtil.dpToPx(context, 15) : 0, 0);

            holder.amountText.setVisibility(View.VISIBLE);
            // intValue truncates toward zero, so 12.9 shares show as 12.
            holder.amountText.setText(String.valueOf(((Double) volume).intValue()));

            holder.holdingText.setVisibility(View.GONE);

            holder.adjustIcon.setVisibility(weightMode ? View.GONE : View.VISIBLE);

            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) holder.titleText.getLayoutParams();
            titleLayoutParams.setMargins(0, weightMode ? 0 : (int) DensityUtil.dpToPx(context, 0), 0, 0);
            RelativeLayout.LayoutParams codeLayoutParams = (RelativeLayout.LayoutParams) holder.codeText.getLayoutParams();
            codeLayoutParams.setMargins(0, weightMode ? 0 : (int) DensityUtil.dpToPx(context, 1), 0, 0);
            holder.adjustIcon.setPadding(0, 0, 0, (int) DensityUtil.dpToPx(context, 16));
            holder.deleteButton.setPadding(0, 0, 0, (int) DensityUtil.dpToPx(context, 16));
        } else {
            holder.sharesCell.setVisibility(View.GONE);
            holder.holdingText.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams codeLayoutParams = (LinearLayout.LayoutParams) holder.codeText.getLayoutParams();
            codeLayoutParams.setMargins(0, 0, 0, 0);
        }
        // Applied after the mode branches, so it overrides the visibility they set.
        if (noSections) {
            holder.holdingText.setVisibility(View.GONE);
        }

        // A status tag appears only for a stock found in stocks under its id as a string whose
        // flag is not LISTED; it is added before the holding's own labels.
        String stockStatus = null;
        if (stocks != null && stocks.containsKey(String.valueOf(holding.getStockId()))) {
            Stock stock = stocks.get(String.valueOf(holding.getStockId()));
            if (stock.getFlag() != StockStatus.LISTED) {
                stockStatus = stock.getFlag().description();
            }
        }

        // Clears tags left from the holding this recycled row showed before.
        holder.tagWrapper.removeAllViews();
        if (!TextUtils.isEmpty(stockStatus)) {
            TextView textView = (TextView) inflater.inflate(R.layout.cube_list_item_rb_history_tag, holder.tagWrapper, false);
            textView.setText(stockStatus);
            holder.tagWrapper.addView(textView);
        }
        if (holding.getStockLabel() != null && holding.getStockLabel().size() > 0) {
            List<String> label = holding.getStockLabel();
            for (String l : label) {
                TextView textView = (TextView) inflater.inflate(R.layout.cube_list_item_rb_history_tag, holder.tagWrapper, false);
                textView.setText(l);
                holder.tagWrapper.addView(textView);
            }
        }
        
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Sums volume times current price over all holdings, using overridden volumes where present. A
     * holding without a quote is priced at 1.0, so a volume of 300 adds 300.
     */
    public Double getTotalValue() {
        Double value = 0.0;
        for (int i = 0; i < holdings.size(); i++) {
            Holding holding = holdings.get(i);
            Double volume = holdingVolumes.containsKey(holding.getStockSymbol()) ? holdingVolumes.get(holding.getStockSymbol()) : holding.getVolume();
            StockQuoteV4 quote = quotes.get(holding.getStockSymbol());
            Double price = quote == null ? 1.0 : quote.getCurrent();
            value += volume * price;
        }
        return value;
    }

    /**
     * Acts only when the holding is still in the list, so a second confirmation for the same row
     * does nothing. The list is refreshed before the listener hears of the removal.
     */
    private void removeHolding(Holding holding) {
        if (holdings.contains(holding)) {
            holdings.remove(holding);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onHoldingRemove(holding);
            }
        }
    }

    private void notifyHoldingClick(Holding holding) {
        if (listener != null) {
            listener.onHoldingClick(holding);
        }
    }

    /**
     * Returns the live list, so changes made through it show after the next refresh.
     */
    public List<Holding> getHoldings() {
        return holdings;
    }

    public Map<String, Double> getHoldingVolumes() {
        return holdingVolumes;
    }

    /**
     * In showProfit mode the invested part is getTotalValue over totalAssets; otherwise it is the
     * sum of stored weights. Weights of 30 and 45 give 25 percent cash, and sums above 100 give a
     * negative result.
     */
    public double getCashPercent() {
        double percent = 0.0;
        if (showProfit) {
            double totalValue = getTotalValue();
            percent = (totalValue / totalAssets) * 100.0;
        } else {
            for (Holding holding : holdings) {
                percent += holding.getWeight();
            }
        }
        return 100.0 - percent;
    }

    /**
     * Stores the reference without copying or refreshing; getCount and getItem return 0 and null
     * for a null list.
     */
    public void setHoldings(List<Holding> holdings) {
        this.holdings = holdings;
    }

    /**
     * Scans back to the start of the header's segment, then forward until the segment name
     * changes, so the whole contiguous run is summed. In profit mode a holding without a quote
     * contributes its stored weight instead of a market value.
     */
    private double calculateSegmentWeight(int position) {
        Holding segment = holdings.get(position);
        double segementWeight = 0;
        // For segment names A, A, B, A and position 1, the scan back stops at index 0 and the
        // forward loop sums indices 0 and 1, stopping at B, so the last A is not included.
        int start = position;
        while (start > 0 && holdings.get(start - 1).getSegmentName().equals(segment.getSegmentName())) {
            start--;
        }
        for (int i = start; i < holdings.size(); i++) {
            Holding h = holdings.get(i);
            if (h.getSegmentName().equals(segment.getSegmentName())) {
                if (showProfit) {
                    StockQuoteV4 quote = quotes.get(h.getStockSymbol());
                    if (quote == null) {
                        segementWeight += h.getWeight();
                    } else {
                        // A quoted holding contributes its market value as a percentage of
                        // totalAssets, in the same sum as the stored weights of unquoted holdings.
                        double volume = holdingVolumes.containsKey(h.getStockSymbol()) ? holdingVolumes.get(h.getStockSymbol()) : h.getVolume();
                        segementWeight += (quote.getCurrent() * volume / totalAssets) * 100.0;
                    }
                } else {
                    segementWeight += holdings.get(i).getWeight();
                }
            } else {
                break;
            }
        }
        return segementWeight;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (noSections) {
            if (convertView == null) {
                return inflater.inflate(R.layout.cube_holdings_section_header, parent, false);
            }
            return convertView;
        }

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.cube_stock_industry_header, parent, false);
            view.setTag(SectionHolder.create(view));
        }
        // A header marked INVISIBLE stays so; any other state, such as GONE, is reset to VISIBLE.
        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        SectionHolder holder = (SectionHolder) view.getTag();
        headerRefs.put(position, new WeakReference<TextView>(holder.rightTitle));
        Holding segment = holdings.get(position);
        double segmentRatio = calculateSegmentWeight(position);
        holder.leftTitle.setText(segment.getSegmentName());
        holder.rightTitle.setText(String.format("%.2f%%", segmentRatio));

        // Without a segment colour, the indicator keeps the colour this recycled header showed
        // before; a malformed colour string throws from parseColor.
        if (segment.getSegmentColor() != null) {
            holder.indicator.setBackgroundColor(Color.parseColor(segment.getSegmentColor()));
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        if (noSections) return 1L;
        Holding holding = holdings.get(position);
        return holding.getSegmentName().hashCode();
    }

    public void setListener(HoldingListener listener) {
        this.listener = listener;
    }

    /**
     * No refresh is triggered; notifyDataSetChanged is needed to apply the new mode to existing
     * rows.
     */
    public void setWeightMode(boolean weightMode) {
        this.weightMode = weightMode;
    }

    public Map<String, Stock> getStocks() {
        return stocks;
    }

    public Map<String, StockQuoteV4> getQuotes() {
        return quotes;
    }

    public boolean isShowProfit() {
        return showProfit;
    }

    /**
     * Takes effect in percentages computed after this call, such as on the next refresh or
     * getCashPercent call.
     */
    public void setTotalAssets(double totalAssets) {
        this.totalAssets = totalAssets;
    }


    /**
     * onHoldingRemove runs after the holding is taken out and the list refreshed; onHoldingClick
     * runs only for taps outside weightMode.
     */
    public interface HoldingListener {
        void onHoldingRemove(Holding holding);
        void onHoldingClick(Holding holding);
    }

    /**
     * Child views of one cube_list_item_holding row, looked up once per inflation and reused
     * across binds.
     */
    static class HoldingHolder {
        TextView titleText;
        TextView codeText;
        TextView holdingText;
        View adjustIcon;
        ImageButton deleteButton;
        View sharesCell;
        TextView amountText;
        TextView smallText;
        View splitLine;
        LinearLayout tagWrapper;

        static HoldingHolder create(View view) {
            HoldingHolder holder = new HoldingHolder();
            holder.titleText = (TextView) view.findViewById(R.id.title);
            holder.codeText = (TextView) view.findViewById(R.id.code);
            holder.holdingText = (TextView) view.findViewById(R.id.text_holding);
            holder.adjustIcon = view.findViewById(R.id.icon_adjust);
            holder.deleteButton = (ImageButton) view.findViewById(R.id.btn_delete);
            holder.tagWrapper = (LinearLayout) view.findViewById(R.id.tagWrapper);
            holder.sharesCell = view.findViewById(R.id.cell_rb_by_shares);
            holder.amountText = (TextView) view.findViewById(R.id.text_holding_amount);
            holder.smallText = (TextView) view.findViewById(R.id.text_holding_small);
            holder.splitLine = view.findViewById(R.id.split_line);

            return holder;
        }
    }

    static class SectionHolder {
        View indicator;
        TextView leftTitle;
        TextView rightTitle;
        static SectionHolder create(View view) {
            SectionHolder holder = new SectionHolder();
            holder.indicator = view.findViewById(R.id.indicator);
            holder.leftTitle = (TextView) view.findViewById(R.id.title_left);
            holder.rightTitle = (TextView) view.findViewById(R.id.title_right);
            return holder;
        }
    }
}
