/*
 * Adds nothing to CellImageViewHolder; it builds the same image cell.
 */
package com.sollenex.android.stock.tableholder;

import android.view.View;

public class ImageCellViewHolder extends CellImageViewHolder {

    public ImageCellViewHolder(View itemView) {
        super(itemView);
    }
}
