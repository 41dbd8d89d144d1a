/*
 * Shows a list of hot industries, each row giving the industry's change, its leading stock, and
 * that stock's price and change, and opens the industry's ranking screen when a row is tapped.
 * setIndustries replaces the adapter-owned list and redraws. RecyclerView then calls
 * onCreateViewHolder and onBindViewHolder, which forward to the public create and bind helpers,
 * and each IndustryViewHolder formats one IndustryInStock. The board type given to setBoardType is
 * read only when a row is clicked, for the tracking event.
 */
package com.sollenex.android.stock.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.model.IndustryInStock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IndustryRankAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter and never reassigned, so lists passed to setIndustries are copied in
     * rather than shared.
     */
    private List<IndustryInStock> industries = new ArrayList<>();
    private String boardType;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        // The cast holds because createIndustryViewHolder is the only place this adapter builds
        // holders.
        bindIndustryViewHolder((IndustryViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        return createIndustryViewHolder(parent, viewType);
    }


    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    /**
     * Clears the list, then copies in the given items and redraws every row. Passing null throws
     * from addAll after the clear has already emptied the list.
     */
    public void setIndustries(ArrayList<IndustryInStock> industries) {
        this.industries.clear();
        this.industries.addAll(industries);
        notifyDataSetChanged();
    }

    @NonNull
    public IndustryViewHolder createIndustryViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.stock_rank_hot_industry_item,
                parent,
                false);
        return new IndustryViewHolder(itemView);
    }

    public void bindIndustryViewHolder(@NonNull IndustryViewHolder holder, int position) {
        // A position past the end of the list is skipped, and the holder keeps its previous
        // content.
        if (industries != null && position < industries.size()) {
            holder.bind(industries.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return industries == null ? 0 : industries.size();
    }

    class IndustryViewHolder extends RecyclerView.ViewHolder {
        TextView industryName;
        TextView industryProfit;
        TextView topStockName;
        TextView topStockChange;

        public IndustryViewHolder(View itemView) {
            super(itemView);
            industryName = (TextView) itemView.findViewById(R.id.industry_name);
            industryProfit = (TextView) itemView.findViewById(R.id.industry_profit);
            topStockName = (TextView) itemView.findViewById(R.id.top_stock_name);
            topStockChange = (TextView) itemView.findViewById(R.id.top_stock_current_change);
        }

        public void bind(final IndustryInStock industryInStock) {
            industryName.setText(industryInStock.getName());
            // Formats with two decimals and adds an explicit plus for positive values: 1.234
            // becomes +1.23%, -0.5 becomes -0.50%, and 0 stays 0.00%.
            String percent = String.format(Locale.CHINA,
                    "%.2f%%",
                    industryInStock.getPercent());
            if (industryInStock.getPercent() > 0) {
                percent = "+" + percent;
            }
            industryProfit.setText(percent);
            topStockName.setText(industryInStock.getTopStockName());
            String topStock = String.format(Locale.CHINA,
                    "%.2f%%",
                    industryInStock.getTopStockPercent());
            if (industryInStock.getTopStockPercent() > 0) {
                topStock = "+" + topStock;
            }
            // Puts the price first, then the signed percent: a current price of 12.3 with a change
            // of 4.5 gives 12.30 +4.50%.
            String topStockCurrent = String.format(Locale.CHINA,
                    "%.2f %s",
                    industryInStock.getTopStockCurrent(),
                    topStock);
            topStockChange.setText(topStockCurrent);
            // Both text colors come from the same change values that decided the plus signs, so
            // sign and color agree.
            industryProfit.setTextColor(
                    StockColorScheme.getInstance()
                            .getChangeColor(industryInStock.getPercent())
            );
            topStockChange.setTextColor(
                    StockColorScheme.getInstance()
                            .getChangeColor(industryInStock.getTopStockPercent())
            );
            // A new listener is set on every bind, so a recycled row opens the industry it now
            // shows, not the one it was first bound to.
            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    TrackEvent event = new TrackEvent(2800, 32);
                    // boardType is read from the adapter at click time, so a value set after
                    // binding still applies. It is null if setBoardType was never called.
                    event.addParam("board_type", boardType);
                    event.addParam("board_name", industryInStock.getName());
                    EventTracker.track(event);
                    StockRankMoreTableActivity.startIndustryRank(
                            v.getContext(),
                            industryInStock.getCode(),
                            industryInStock.getName(),
                            industryInStock.getIndClass()
                    );
                }
            });
        }
    }

}
