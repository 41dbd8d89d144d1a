/*
 * Holds one text cell of the table and binds a TableCell into it, resizing the cell container to
 * the column width the adapter passes.
 */
package com.sollenex.android.stock.tableholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.sollenex.android.stock.view.tableview.uidata.TableCell;

public class CellDataViewHolder extends AbstractViewHolder {
    public final TextView dataText;
    public final LinearLayout container;

    private TableCell cellData;

    public CellDataViewHolder(View itemView) {
        super(itemView);
        dataText = (TextView) itemView.findViewById(R.id.cell_data);
        container = (LinearLayout) itemView.findViewById(R.id.cell_container);
    }

    /**
     * getValue must return a CharSequence or null, or the cast throws. The container's layout
     * params are changed in place, and requestLayout on the text view reaches its parents, so the
     * new width gets applied.
     */
    public void bindCell(TableCell cellData, int mWidthSize) {
        this.cellData = cellData;
        dataText.setText((CharSequence) cellData.getValue());

        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = mWidthSize;
        dataText.requestLayout();
    }

    @Override
    public void updateBackground(int pos) {
        DensityUtil.getColorFromAttr(R.attr.attr_color_bg, dataText.getContext());
    }
}
