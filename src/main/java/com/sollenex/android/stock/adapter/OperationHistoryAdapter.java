/*
 * Binds a list of OperationHistory entries to ListView rows that show a name, a symbol, a yy-MM-dd
 * date, a colored signed percent and a colored amount. The list arrives through setHistories, and
 * getCount, getItem and getView read it directly. Each bound row gets a throttled click listener.
 * That listener turns the first 200 entries into Stock objects and opens LongHuListDetailActivity
 * with that list plus the tapped stock. The shared scrollOffset keeps every row's horizontal
 * scroll area at one position, and selectedPosition picks the one row drawn with a highlight
 * color.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.stock.LongHuListDetailActivity;
import com.sollenex.android.stock.model.OperationHistory;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 操作历史
 */
public class OperationHistoryAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<OperationHistory> histories;
    private LayoutInflater inflater;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;
    /**
     * Holds the last horizontal scroll X that any row's scroll view reported; getView applies it
     * to every row it binds, so recycled rows line up with the row being scrolled.
     */
    private int scrollOffset;
    /**
     * These scratch lists are reused by row clicks. Each click clears and refills them, and they
     * stay index-aligned because each entry adds one symbol and one name.
     */
    private ArrayList<String> symbols = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();

    public OperationHistoryAdapter(Activity activity) {
        super();
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        if (histories == null || histories.size() == 0) {
            return 0;
        } else {
            return histories.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (histories != null && histories.size() > 0) {
            return histories.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (histories != null && histories.size() > position) {
            if (position >= 0 && position < histories.size()) {
                return histories.get(position).hashCode();
            } else {
                return position;
            }
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the row once per new view and caches its children in a holder stored as the
        // tag; recycled views reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.operation_history_detail_item, parent, false);
            OperationHistoryViewHolder holder = new OperationHistoryViewHolder(convertView);
            holder.item1Layout = (LinearLayout) convertView.findViewById(R.id.item1_ll);
            holder.scrollArea = (LinearLayout) convertView.findViewById(R.id.scroll_area);
            holder.stockName = (TextView) convertView.findViewById(R.id.stockName);
            holder.dateStatus = (TextView) convertView.findViewById(R.id.date_text_view_status);
            holder.stockCode = (TextView) convertView.findViewById(R.id.stockCode);
            holder.currentText = (TextView) convertView.findViewById(R.id.current_tv);
            holder.percentageText = (TextView) convertView.findViewById(R.id.percentage_tv);
            holder.changeText = (TextView) convertView.findViewById(R.id.change_tv);
            holder.currentLayout = (LinearLayout) convertView.findViewById(R.id.current_ll);
            holder.percentageLayout = (LinearLayout) convertView.findViewById(R.id.percentage_ll);
            holder.changeLayout = (LinearLayout) convertView.findViewById(R.id.change_ll);
            convertView.setTag(holder);
        }
        final OperationHistoryViewHolder holder = (OperationHistoryViewHolder) convertView.getTag();
        // Read without a null check; getView is only reached for positions below getCount, which
        // is 0 while histories is null.
        final OperationHistory history = histories.get(position);
        holder.stockName.setText(history.getName());
        // Only a code_tag equal to 1 shows the date status label; null and any other value hide
        // it.
        if (history.getCode_tag() != null && history.getCode_tag() == 1) {
            holder.dateStatus.setVisibility(View.VISIBLE);
        } else {
            holder.dateStatus.setVisibility(View.GONE);
        }
        holder.stockCode.setText(history.getSymbol());
        holder.currentText.setText(history == null || history.getDate() == null ? "--" : DateUtil.format(new Date(history.getDate()), "yy-MM-dd"));
        String currentString;
        // A missing percent prints "--" and takes the color for a zero change. Otherwise the value
        // is formatted with its sign and two decimals and colored by its sign.
        if (history.getPercent() == null) {
            currentString = "--";
            holder.percentageText.setTextColor(StockColorScheme.getInstance().getChangeColor(0.0d));
        } else {
            currentString = NumberFormatter.formatSignedPercent(Double.valueOf(history.getPercent()), 2);
            holder.percentageText.setTextColor(StockColorScheme.getInstance().getChangeColor(history.getPercent()));
        }
        holder.percentageText.setText(currentString);
        holder.changeText.setText(NumberFormatter.formatMoneyNullable(history.getAmt()));
        holder.changeText.setTextColor(StockColorScheme.getInstance().getChangeColor(history.getAmt()));
        holder.item1Layout.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_cell_background_color, activity));
        // A new listener is created on every bind so that it captures this row's history and
        // holder.
        ThrottledClickListener clickListener = new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                symbols.clear();
                names.clear();
                // At most the first 200 entries go into the detail list: with 350 entries, symbols
                // and names each hold 200. The tapped stock is passed separately, so it is sent
                // even when its position is past 200.
                if (OperationHistoryAdapter.this.histories.size() > 200) {
                    List<OperationHistory> list = OperationHistoryAdapter.this.histories.subList(0, 200);
                    for (int i = 0; i < list.size(); i++) {
                        symbols.add(list.get(i).getSymbol());
                        names.add(list.get(i).getName());
                    }
                } else {
                    for (int i = 0; i < OperationHistoryAdapter.this.histories.size(); i++) {
                        symbols.add(OperationHistoryAdapter.this.histories.get(i).getSymbol());
                        names.add(OperationHistoryAdapter.this.histories.get(i).getName());
                    }
                }
                // Builds one Stock per collected symbol, then sets the names by the same index;
                // both lists were filled together, so their sizes match.
                ArrayList<Stock> stocks = new ArrayList<>();
                for (int i = 0; i < symbols.size(); i++) {
                    Stock stock = new Stock();
                    stock.setSymbol(symbols.get(i));
                    stocks.add(stock);
                }
                for (int i = 0; i < names.size(); i++) {
                    stocks.get(i).setName(names.get(i));
                }
                Intent intent = new Intent(holder.itemView.getContext(), LongHuListDetailActivity.class);
                intent.putParcelableArrayListExtra("extra_stock_list", stocks);
                intent.putExtra("extra_stock", new Stock(history.getName(), history.getSymbol()));
                holder.itemView.getContext().startActivity(intent);
            }
        };
        // Taps closer together than 1000 ms are collapsed into one by the throttled listener.
        clickListener.setClickInterval(1000L);
        holder.item1Layout.setOnClickListener(clickListener);
        // The selected row's scroll area gets a fixed color literal chosen by night mode. Other
        // rows must be reset to the theme's cell background, because recycled views keep their
        // previous color.
        if (selectedPosition == position) {
            if (ThemeManager.getInstance().isNightMode()) {
                holder.scrollArea.setBackgroundColor(Color.parseColor("#1C222E"));
            } else {
                holder.scrollArea.setBackgroundColor(Color.parseColor("#F6F7FA"));
            }
        } else {
            holder.scrollArea.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_cell_background_color, activity));
        }
        // 同步横向滚动区域的位置
        View tv = ((ViewGroup) ((ViewGroup) convertView).getChildAt(1)).getChildAt(1);
        if (tv.getScrollX() != scrollOffset) {
            tv.scrollTo(scrollOffset, 0);
        }
        // A row that the finger scrolls sets the shared offset for the rows bound after it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setOnScrollChangeListener exists only from API 23, so on older versions no row
            // reports its scroll and the offset stays 0.
            tv.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> scrollOffset = scrollX);
        }
        return convertView;
    }


    /**
     * Holds the row's child views plus the row itself, whose Context the click handler uses to
     * start the detail activity.
     */
    private class OperationHistoryViewHolder {
        LinearLayout item1Layout;
        LinearLayout scrollArea;
        TextView stockName;
        TextView dateStatus;
        TextView stockCode;
        TextView currentText;
        TextView percentageText;
        TextView changeText;
        LinearLayout currentLayout;
        LinearLayout percentageLayout;
        LinearLayout changeLayout;
        private View itemView;

        public OperationHistoryViewHolder(View view) {
            itemView = view;
        }
    }


    /**
     * 设置数据
     *
     * @param histories
     */
    public void setHistories(ArrayList<OperationHistory> histories) {
        // Stores the caller's list as given and does not notify; later changes to that list appear
        // on the next bind.
        this.histories = histories;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }


    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
