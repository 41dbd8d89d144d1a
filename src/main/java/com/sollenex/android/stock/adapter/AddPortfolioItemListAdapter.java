/*
 * Shows add-to-portfolio candidates in a ListView, either stocks or cubes, each held in its own
 * list. The mode decides which list getCount, getItem and getView read and which binder fills the
 * row. Tapping a row opens that item's detail screen. Tapping the add icon reports the item to the
 * OnItemActionListener, and items already held show the "added" label instead of the icon. The
 * setters only store their values and never refresh the list, so callers refresh it themselves
 * after changing the mode or a list.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.Market;
import com.sollenex.android.stock.model.Stock;

import java.util.List;

public class AddPortfolioItemListAdapter extends BaseAdapter {

    private List<Stock> stocks;
    private List<Cube> cubes;
    private Context context;
    private LayoutInflater inflater;
    // Modes 1 and 2 list stocks, mode 3 lists cubes.
    private int mode;
    private OnItemActionListener listener;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStocks(List<Stock> stocks) {
        this.stocks = stocks;
    }

    public void setCubes(List<Cube> cubes) {
        this.cubes = cubes;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public AddPortfolioItemListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Any mode other than 1, 2 or 3, or a null list for the current mode, gives a count of
        // zero.
        if (mode == 1 || mode == 2) {
            if (stocks != null) {
                return stocks.size();
            }
        }

        if (mode == 3) {
            if (cubes != null) {
                return cubes.size();
            }
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mode == 1 || mode == 2) {
            if (stocks != null) {
                // There is no bounds check here, so a position outside the list throws from
                // List.get.
                return stocks.get(position);
            }
        }

        if (mode == 3) {
            if (cubes != null) {
                return cubes.get(position);
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {

        if (mode == 1 || mode == 2) {
            if (stocks != null && stocks.size() > position) {
                // The id is the item's hashCode, so equal items share an id. A negative position
                // passes the size check and returns the position itself, and a position at or past
                // the size returns 0.
                return position >= 0 && position < stocks.size() ? stocks.get(position).hashCode() : position;
            }
        }

        if (mode == 3) {
            if (cubes != null && cubes.size() > position) {
                return position >= 0 && position < cubes.size() ? cubes.get(position).hashCode() : position;
            }
        }

        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are inflated and their views looked up only when no recycled view is given; the
        // holder is kept in the view's tag and reused from there on.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stock_list_item_portfolio_add, parent,false);
            ItemViewHolder holder = new ItemViewHolder();
            holder.container = convertView.findViewById(R.id.container);
            holder.nameView = (TextView)convertView.findViewById(R.id.stockName);
            holder.codeView = (TextView)convertView.findViewById(R.id.stockCode);
            holder.addIcon = (ImageView)convertView.findViewById(R.id.add_attention);
            holder.addedView = (TextView)convertView.findViewById(R.id.added);
            holder.typeIcon = (ImageView)convertView.findViewById(R.id.stock_type_icon);
            convertView.setTag(holder);
        }

        ItemViewHolder holder = (ItemViewHolder)convertView.getTag();
        final Stock stock;
        final Cube cube;

        // Every mode other than 1 or 2 takes the cube branch. With any mode outside 1 to 3 the
        // count is zero, so no row reaches it.
        if (mode == 1 || mode == 2) {
            stock = (Stock)getItem(position);
            bindStockItem(stock, holder);
        } else {
            cube = (Cube)getItem(position);
            bindCubeItem(cube, holder);
        }

        return convertView;
    }

    private void bindStockItem(final Stock stock, final ItemViewHolder holder) {

        holder.nameView.setText(stock.getName());
        holder.codeView.setText(stock.getSymbol());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from a new Stock holding only the row's name and symbol, not
                // from the row's own object.
                Stock portfolioStock = new Stock(stock.getName(), stock.getSymbol());
                Intent intent = StockIntents.createStockIntent(context, portfolioStock);
                context.startActivity(intent);
            }
        });

        // Held stocks show the "added" label. Otherwise the add icon is shown and given a click
        // handler, because a recycled row may still carry the handler bound to a different stock.
        if (stock.isHasExist()) {
            holder.addedView.setVisibility(View.VISIBLE);
            holder.addIcon.setVisibility(View.GONE);
        } else {
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStockAddClick(stock);
                    }
                }
            });
            holder.addedView.setVisibility(View.GONE);
        }

        // Mode 1 shows the HK or US tag by stock type, and mode 2 always hides the tag.
        if (mode == 1) {

            if (PriceFormatter.isHKType(stock.getType())) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.tag_hk);
            } else if (PriceFormatter.isUSType(stock.getType())) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.tag_us);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }

        } else if (mode == 2) {
            holder.typeIcon.setVisibility(View.GONE);
        }
    }

    private void bindCubeItem(final Cube cube, final ItemViewHolder holder) {

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cube screen is opened with the cube's symbol and id as extras.
                Intent intent = new Intent(context, CubeActivity.class);
                intent.putExtra("extra_cube_symbol", cube.getSymbol());
                intent.putExtra("extra_cube_id", cube.getId());
                context.startActivity(intent);
            }
        });

        holder.nameView.setText(cube.getName());
        holder.codeView.setText(cube.getSymbol());
        if (cube.isFollowing()) {
            holder.addedView.setVisibility(View.VISIBLE);
            holder.addIcon.setVisibility(View.GONE);
        } else {
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCubeAddClick(cube);
                    }
                }
            });
            holder.addedView.setVisibility(View.GONE);
        }

        // The market string is upper-cased before the enum lookup, so "us" is looked up as "US". A
        // value matching no constant makes valueOf throw IllegalArgumentException, and a null
        // market throws NullPointerException.
        Market market = Market.valueOf(cube.getMarket().toUpperCase());

        if (market.isHK()) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.tag_hk);
        } else if (market.isUS()) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.tag_us);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's child views and is stored in the row's tag. Both binders fill the same
     * fields.
     */
    static class ItemViewHolder {
        View container;
        TextView nameView;
        TextView codeView;
        ImageView addIcon;
        TextView addedView;
        ImageView typeIcon;
    }

    /**
     * Receives taps on the add icon; it is never called for items already held.
     */
    public interface OnItemActionListener {
        void onStockAddClick(Stock stock);
        void onCubeAddClick(Cube cube);
    }
}
