/*
 * Holds a row header cell of the table, finding its text view and its left and right divider lines
 * once so an adapter can set the text and show or hide the dividers.
 */
package com.sollenex.android.stock.tableholder;

import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;

public class RowHeaderViewHolder extends AbstractViewHolder {
    public final TextView headerText;
    public final View rightLine;
    public final View leftLine;

    public RowHeaderViewHolder(View itemView) {

        super(itemView);

        headerText = (TextView) itemView.findViewById(R.id.row_header_textview);
        leftLine = itemView.findViewById(R.id.header_left_line);
        rightLine = itemView.findViewById(R.id.header_right_line);
    }

    @Override
    public void updateBackground(int pos) {
        DensityUtil.getColorFromAttr(R.attr.attr_color_bg, headerText.getContext());
    }
}
