/*
 * Keeps references to an image table cell's container and image view, found once when the holder
 * is created, for an adapter to fill.
 */
package com.sollenex.android.stock.tableholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;

public class CellImageViewHolder extends AbstractViewHolder {
    public final ImageView image;
    public final LinearLayout container;

    public CellImageViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.cell_container);
        image = (ImageView) itemView.findViewById(R.id.cell_image);
    }
}
