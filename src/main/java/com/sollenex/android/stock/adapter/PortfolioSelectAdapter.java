/*
 * Lists portfolios with checkboxes for multi-selection, after a fixed first row for creating a
 * portfolio, so adapter position n shows portfolio n-1. Row clicks go to the registered listener
 * with a position, and togglePortfolio flips the selection at a position and redraws. The
 * selection is kept by portfolio id. The portfolio named 全部 is always drawn checked and is never
 * returned as selected.
 */
package com.sollenex.android.stock.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.Portfolio;

import java.util.ArrayList;
import java.util.List;

public class PortfolioSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Portfolio> portfolios;

    /**
     * Selected portfolios keyed by id, so an id can be selected at most once.
     */
    private SparseArray<Portfolio> selectedPortfolios = new SparseArray<>();

    private OnPortfolioClickListener listener;

    public interface OnPortfolioClickListener {

        void onPortfolioClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmy_user_friendship_group_item, parent, false);
        return new PortfolioViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Both position values are captured at bind time. The click handler uses these captured
        // values rather than asking the holder for its position at click time.
        final int adapterPosition = holder.getAdapterPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    //"全部"分组不可点击
                    if (position > 0) {
                        Portfolio portfolio = portfolios.get(position - 1);
                        if ("全部".equals(portfolio.getName()))
                            return;
                    }
                    listener.onPortfolioClick(adapterPosition);
                }
            }
        });
        // Position 0 is the create row, so portfolio rows are shifted by one.
        if (position > 0) {
            bindPortfolio(portfolios.get(position - 1), (PortfolioViewHolder) holder);
            return;
        }
        bindCreateItem((PortfolioViewHolder) holder);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (portfolios != null) {
            count += portfolios.size();
        }
        // Adds one for the create row, which is shown even when no portfolios are set.
        return count + 1;
    }

    public void bindPortfolio(Portfolio portfolio, PortfolioViewHolder holder) {
        holder.itemText.setText(portfolio.getName());
        // The portfolio named 全部 is always drawn checked, whatever the selection holds.
        if ("全部".equals(portfolio.getName())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(selectedPortfolios.get(portfolio.getId()) != null);
        }
        // Visibility is set on every bind because the same holder may earlier have shown the
        // create row, which swaps icon and checkbox.
        holder.iconView.setVisibility(View.INVISIBLE);
        holder.checkBox.setVisibility(View.VISIBLE);
    }

    public void bindCreateItem(PortfolioViewHolder holder) {
        holder.itemText.setText(R.string.create_portfolio);
        holder.iconView.setVisibility(View.VISIBLE);
        holder.checkBox.setVisibility(View.INVISIBLE);
    }

    public List<Portfolio> getPortfolios() {
        return portfolios;
    }

    /**
     * Stores the list without redrawing any rows.
     */
    public void setPortfolios(List<Portfolio> portfolios) {
        this.portfolios = portfolios;
    }

    /**
     * Returns a new list in ascending id order, because SparseArray keeps its keys sorted, and
     * leaves out any portfolio named 全部.
     */
    public List<Portfolio> getSelectedPortfolios() {
        List<Portfolio> portfolios = new ArrayList<>();
        for (int i = 0; i < selectedPortfolios.size(); i++) {
            int key = selectedPortfolios.keyAt(i);
            Portfolio portfolio = selectedPortfolios.get(key);
            if (!"全部".equals(portfolio.getName())) portfolios.add(portfolio);
        }
        return portfolios;
    }

    /**
     * Replaces the whole selection. Portfolios sharing an id collapse to the last one given. Rows
     * are not redrawn here.
     */
    public void setSelectedPortfolios(List<Portfolio> portfolios) {
        selectedPortfolios.clear();
        for (Portfolio p : portfolios) {
            selectedPortfolios.put(p.getId(), p);
        }
    }

    public void setOnPortfolioClickListener(OnPortfolioClickListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores position 0, the create row. For any other position, the portfolio at position-1 is
     * added or removed by id, and all rows are redrawn.
     */
    public void togglePortfolio(int position) {
        if (position > 0) {
            Portfolio portfolio = portfolios.get(position - 1);
            if (selectedPortfolios.get(portfolio.getId()) != null) {
                selectedPortfolios.remove(portfolio.getId());
            } else {
                selectedPortfolios.put(portfolio.getId(), portfolio);
            }
            notifyDataSetChanged();
        }
    }

    private static class PortfolioViewHolder extends RecyclerView.ViewHolder {

        TextView itemText;
        CheckBox checkBox;
        ImageView iconView;

        public PortfolioViewHolder(View itemView) {
            super(itemView);
            itemText = (TextView) itemView.findViewById(R.id.user_group_text);
            checkBox = (CheckBox) itemView.findViewById(R.id.is_select_box);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
        }
    }


}
