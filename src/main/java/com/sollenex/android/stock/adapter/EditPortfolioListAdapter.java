/*
 * Drives the portfolio edit list: each row has a checkbox, name, symbol, a "top" button and market
 * icons. Checked state lives in a caller-supplied map keyed by symbol, which the adapter writes on
 * every toggle before telling the OnSelectionChangeListener, so the caller can read the selection
 * from that same map. It implements the list library's Insertable and Swappable, so rows can be
 * inserted and reordered in place, and it reports stable ids taken from item hashCodes. getView
 * reads both stocks and checkedStates without null checks, so both must be set before rows are
 * drawn.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.util.Insertable;
import com.nhaarman.listviewanimations.util.Swappable;
import com.sollenex.android.R;
import com.sollenex.android.base.util.CubeUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.stock.model.PortfolioStock;

import java.util.HashMap;
import java.util.List;

public class EditPortfolioListAdapter extends BaseAdapter implements Insertable<PortfolioStock>, Swappable {

    private List<PortfolioStock> stocks;
    private HashMap<String, Boolean> checkedStates;
    private Context context;
    private LayoutInflater inflater;
    private int mode;
    private OnSelectionChangeListener listener;

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    public void setCheckedStates(HashMap<String, Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    public void setStocks(List<PortfolioStock> stocks) {
        this.stocks = stocks;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public EditPortfolioListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        if (stocks != null) {
            return stocks.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Only emptiness is checked; a position outside the list still throws from List.get.
        if (stocks != null && stocks.size() > 0) {
            return stocks.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {

        if (stocks != null && stocks.size() > position) {
            // The id is the item's hashCode, which hasStableIds relies on; positions at or past
            // the size give 0, and negative ones return the position itself.
            return position >= 0 && position < stocks.size() ? stocks.get(position).hashCode() : position;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stock_list_item_portfolio_edit, parent, false);
            final EditItemViewHolder holder = new EditItemViewHolder();
            holder.container = convertView.findViewById(R.id.container);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.check);
            holder.nameView = (TextView)convertView.findViewById(R.id.stockName);
            holder.codeView = (TextView)convertView.findViewById(R.id.stockCode);
            holder.topButton = (ImageButton)convertView.findViewById(R.id.top);
            holder.typeIcon = (ImageView)convertView.findViewById(R.id.stock_type_icon);
            holder.cubeTypeIcon = (ImageView)convertView.findViewById(R.id.stock_cube_type_icon);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        }

        final PortfolioStock stock = stocks.get(position);
        final EditItemViewHolder holder = (EditItemViewHolder)convertView.getTag();
        holder.nameView.setText(stock.getStockName());
        holder.codeView.setText(stock.getSymbol());
        // Mode 1 shows stock type icons, other modes show cube exchange icons.
        if (mode == 1) {
            bindTypeIcon(holder, stock);
        } else {
            bindExchangeIcons(holder, stock);
        }

        // The captured position is the one at bind time, so a row moved since then reports its old
        // index until it is bound again.
        holder.topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopClick(position);
                }
            }
        });

        // A symbol with no entry in the map shows unchecked.
        boolean isChecked = Boolean.TRUE.equals(checkedStates.get(stock.getSymbol()));
        holder.checkBox.setChecked(isChecked);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time this runs the CheckBox has already toggled itself, so its current
                // state is the new one to store.
                checkedStates.put(stock.getSymbol(), holder.checkBox.isChecked());
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row toggles the checkbox in code and stores the result,
                // giving the same map update and callback as a tap on the box itself.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                checkedStates.put(stock.getSymbol(), holder.checkBox.isChecked());
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });

        return convertView;
    }

    private void bindTypeIcon(EditItemViewHolder holder, PortfolioStock stock) {

        // An empty or null exchange hides the tag before the type is looked at, so a row with an
        // HK or US type but no exchange shows no tag.
        if (TextUtils.isEmpty(stock.getExchange())) {
            holder.typeIcon.setVisibility(View.GONE);
            return;
        }

        if (PriceFormatter.isHKType(stock.getType())) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.tag_hk);
        } else if (PriceFormatter.isUSType(stock.getType())) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.tag_us);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }
    }

    private void bindExchangeIcons(EditItemViewHolder holder, PortfolioStock stock) {
        String exchange = stock.getExchange();
        if (TextUtils.isEmpty(exchange)) {
            holder.typeIcon.setVisibility(View.GONE);
        } else {
            // Here the tag comes from the exchange prefix, not the stock type; any other prefix
            // hides it.
            if (exchange.startsWith("ZHUS")) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.tag_us);
            } else if (exchange.startsWith("ZHHK")) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.tag_hk);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }
        }

        // The cube type icon is set only in this non-1 path; in mode 1 it keeps whatever
        // visibility the layout or a recycled row left.
        if (CubeUtil.isSpecialSymbol(stock.getSymbol())) {
            holder.cubeTypeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.cubeTypeIcon.setVisibility(View.GONE);
        }
    }

    private class EditItemViewHolder {
        View container;
        CheckBox checkBox;
        TextView nameView;
        TextView codeView;
        ImageButton topButton;
        ImageView typeIcon;
        ImageView cubeTypeIcon;
        View divider;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are item hashCodes, so they follow an item when the list reorders.
        return true;
    }

    @Override
    public void add(int i, @NonNull PortfolioStock stock) {
        stocks.add(i, stock);
        notifyDataSetChanged();
    }

    @Override
    public void swapItems(int position, int insertPosition) {
        // List.set returns the element it replaced, so the item first held at position ends up at
        // insertPosition, which completes the swap.
        PortfolioStock stock = stocks.set(position, stocks.get(insertPosition));
        notifyDataSetChanged();
        stocks.set(insertPosition, stock);
    }

    /**
     * Removal does not refresh the list, so callers refresh it themselves. A position at or past
     * the size returns null, while a negative one throws.
     */
    public PortfolioStock removeStock(int position) {
        if (stocks != null && stocks.size() > position) {
            return stocks.remove(position);
        }
        return null;
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged();
        void onTopClick(int position);
    }
}
