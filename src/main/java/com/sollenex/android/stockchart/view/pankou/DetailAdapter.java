/*
 * Backs the trade-detail ListView with a list whose index 0 is the top row, fed by replaceDetails,
 * prependDetails and appendDetail. showPlaceholders fills 50 blank rows, and any later real data
 * clears them first. appendDetail marks a pending highlight that getView turns into one
 * ColorFadeAnimator flash on the last row while auto-scroll is on. getFirstTimestamp gives the top
 * row's time for loading older history.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.StockTradeDetail;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailAdapter extends BaseAdapter {
    private List<StockTradeDetail> details = new ArrayList<>();

    private Context context;
    private ChartColorUtil colorUtil;

    private ChartStock stock;

    private final int paddingPx;
    /**
     * Set by appendDetail and consumed by the next getView of the last row.
     */
    private boolean highlightPending = false;

    private ColorFadeAnimator flashAnimator;

    private boolean autoScroll;

    /**
     * True while the list holds only the blank rows from showPlaceholders.
     */
    private boolean showingPlaceholder = false;

    public DetailAdapter(Context context, ChartColorUtil colorUtil) {
        this.context = context;
        this.colorUtil = colorUtil;
        this.flashAnimator = new ColorFadeAnimator();
        this.paddingPx = (int) DensityUtil2.dpToPx(context, 18);
    }

    /**
     * Null or empty input is ignored, so the current rows stay. The passed list is reversed in
     * place before copying, so the caller's list is left reversed.
     */
    public void replaceDetails(List<StockTradeDetail> newDetails) {
        if (newDetails == null || newDetails.size() == 0)
            return;

        Collections.reverse(newDetails);
        this.details.clear();
        showingPlaceholder = false;
        details.addAll(newDetails);

        notifyDataSetChanged();
    }

    /**
     * 在头部加载数据，通常是下拉操作
     */
    public void prependDetails(List<StockTradeDetail> supplements) {
        // Reversed in place, then placed ahead of the existing rows: supplements [a,b] over rows
        // [c] give [b,a,c].
        Collections.reverse(supplements);
        if (details == null) {
            details = new ArrayList<>();
        }

        if (showingPlaceholder) {
            details.clear();
            showingPlaceholder = false;
        }
        List<StockTradeDetail> list = new ArrayList<>();
        list.addAll(supplements);
        list.addAll(details);
        details = list;
        notifyDataSetChanged();
    }

    /**
     * The new row goes last; autoScroll is stored so getView knows whether the list is following
     * the bottom.
     */
    public void appendDetail(StockTradeDetail detail, boolean autoScroll) {
        highlightPending = true;
        this.autoScroll = autoScroll;

        if (showingPlaceholder) {
            details.clear();
            showingPlaceholder = false;
        }

        details.add(detail);
        notifyDataSetChanged();
    }

    public void showPlaceholders() {
        this.showingPlaceholder = true;
        this.details.clear();
        for (int i = 0; i < 50; i++) {
            details.add(new StockTradeDetail());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pankou_detail, parent, false);
            DetailViewHolder holder = new DetailViewHolder(convertView);
            convertView.setTag(holder);
        }

        StockTradeDetail detail = details.get(position);
        DetailViewHolder holder = (DetailViewHolder) convertView.getTag();
        holder.detailText.setColorUtil(colorUtil);
        holder.detailText.setData(stock, detail);

        // 新添加的行，设置一个高亮的动画
        if (highlightPending && autoScroll && position == (getCount() - 1)) {
            // Cleared at once so each append flashes at most once, and only the bottom row gets
            // the flash, only while following the bottom.
            highlightPending = false;
            int color = colorUtil.getColorForChange(detail.getSide());
            flashAnimator.flash(convertView, color);
        } else {
            // Views are recycled, so a view still flashing for an earlier row is cancelled and its
            // background reset before it shows another row.
            if (flashAnimator.isTarget(convertView)) {
                flashAnimator.cancel();
            }
            convertView.setBackgroundResource(R.color.transparent);
        }
        return convertView;
    }

    private static class DetailViewHolder {
        private PankouDetailTextView detailText;

        public DetailViewHolder(View convertView) {
            detailText = (PankouDetailTextView) convertView.findViewById(R.id.pankou_detail);
        }
    }

    public void cancelFlash() {
        if (flashAnimator != null) {
            flashAnimator.cancel();
        }
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void setStock(ChartStock stock) {
        this.stock = stock;
    }

    /**
     * Returns -1 when empty; PankouView treats -1 as nothing to load.
     */
    public long getFirstTimestamp() {
        if (details != null && details.size() > 0) {
            return details.get(0).getTimestamp();
        }
        return -1;
    }
}
