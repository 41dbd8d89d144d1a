/*
 * Connects a TableViewModel to a table view with four kinds of view: column headers, row headers,
 * a corner view and body cells. getCellItemViewType picks the cell holder by column index: column
 * 5 gets a CellImageViewHolder and column 6 an ImageCellViewHolder, both showing an icon from
 * tableViewModel.getSortIcon, and every other column gets a CellDataViewHolder that binds the cell
 * data. cellWidth and showCornerLines are shared by the bind and create methods, so their setters
 * must run before views are created or bound for the values to take effect.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.stock.tableholder.CellDataViewHolder;
import com.sollenex.android.stock.tableholder.CellImageViewHolder;
import com.sollenex.android.stock.tableholder.ColumnHeaderViewHolder;
import com.sollenex.android.stock.tableholder.ImageCellViewHolder;
import com.sollenex.android.stock.tableholder.RowHeaderViewHolder;
import com.sollenex.android.stock.view.tableview.adapter.AbstractTableAdapter;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.sollenex.android.stock.view.tableview.uidata.ColumnHeaderCell;
import com.sollenex.android.stock.view.tableview.uidata.RowHeaderCell;
import com.sollenex.android.stock.view.tableview.uidata.TableCell;
import com.sollenex.android.stock.view.tableview.uidata.TableViewModel;

public class StockTableViewAdapter extends
        AbstractTableAdapter<ColumnHeaderCell, RowHeaderCell, TableCell> {

    private final LayoutInflater layoutInflater;

    /**
     * Width given to each cell and column header; it stays 0 until setCellWidth is called.
     */
    private int cellWidth;

    /**
     * Controls the border lines of the corner view and the row headers, and is passed on to column
     * header binding.
     */
    private boolean showCornerLines;

    private TableViewModel tableViewModel;

    private static final String TAG = "am";

    public StockTableViewAdapter(Context context, TableViewModel tableViewModel) {
        super(context);
        this.tableViewModel = tableViewModel;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setShowCornerLines(boolean showCornerLines) {
        this.showCornerLines = showCornerLines;
    }

    /**
     * viewType comes from getCellItemViewType; types 1 and 2 share the image cell layout but use
     * different holder classes.
     */
    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        AbstractViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                View contentView = layoutInflater.inflate(R.layout.table_view_image_cell_layout, parent, false);
                viewHolder = new CellImageViewHolder(contentView);
                break;
            case 2:
                contentView = layoutInflater.inflate(R.layout.table_view_image_cell_layout, parent, false);
                viewHolder = new ImageCellViewHolder(contentView);
                break;
            default:
                contentView = layoutInflater.inflate(R.layout.table_view_cell_layout, parent, false);
                viewHolder = new CellDataViewHolder(contentView);
        }
        return viewHolder;
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition) {
        // For image types 1 and 2 the cell value must be an Integer, since it is cast before
        // getSortIcon; the second argument is false for type 1 and true for type 2.
        TableCell tableCell = (TableCell) cellItemModel;
        switch (holder.getItemViewType()) {
            case 1:
                CellImageViewHolder imageViewHolder = (CellImageViewHolder) holder;
                // Writing the width straight into the layout params sizes the recycled container
                // to cellWidth.
                imageViewHolder.container.getLayoutParams().width = cellWidth;
                Drawable drawable = tableViewModel.getSortIcon((Integer) tableCell.getValue(), false);
                imageViewHolder.image.setImageDrawable(drawable);
                break;
            case 2:
                ImageCellViewHolder imageCellViewHolder = (ImageCellViewHolder) holder;
                imageCellViewHolder.container.getLayoutParams().width = cellWidth;
                Drawable symbolDrawable = tableViewModel.getSortIcon((Integer) tableCell.getValue(), true);
                imageCellViewHolder.image.setImageDrawable(symbolDrawable);
                break;
            default:
                CellDataViewHolder dataViewHolder = (CellDataViewHolder) holder;
                dataViewHolder.bindCell(tableCell, cellWidth);
        }
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        View contentView = layoutInflater.inflate(R.layout.table_view_column_header_layout, parent, false);
        // Header holders get the base adapter's sort listener.
        ColumnHeaderViewHolder viewHolder = new ColumnHeaderViewHolder(contentView, getSortListener());
        return viewHolder;
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition) {
        ColumnHeaderCell tableCell = (ColumnHeaderCell) cellItemModel;
        ColumnHeaderViewHolder columnHeaderViewHolder = (ColumnHeaderViewHolder) holder;
        columnHeaderViewHolder.bind(tableCell, cellWidth, showCornerLines);
    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        View contentView = layoutInflater.inflate(R.layout.table_view_row_header_layout, parent, false);
        RowHeaderViewHolder viewHolder = new RowHeaderViewHolder(contentView);
        return viewHolder;
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object cellItemModel, int rowPosition) {
        RowHeaderCell rowHeaderCell = (RowHeaderCell) cellItemModel;
        RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
        rowHeaderViewHolder.headerText
                .setBackgroundResource(rowHeaderCell.getBackgroundResource());
        // INVISIBLE, unlike GONE, keeps the lines' space, so rows keep the same size whether or
        // not the lines show.
        rowHeaderViewHolder.leftLine.setVisibility(showCornerLines ? View.VISIBLE : View.INVISIBLE);
        rowHeaderViewHolder.rightLine.setVisibility(showCornerLines ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public View onCreateCornerView() {
        // The flag is read only when the corner view is inflated, so changing it later does not
        // reach a corner view that already exists.
        View rootView = layoutInflater.inflate(R.layout.table_view_corner_layout, null);
        rootView.findViewById(R.id.corner_left_line).setVisibility(showCornerLines ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.corner_top_line).setVisibility(showCornerLines ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.corner_right_line).setVisibility(showCornerLines ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.corner_bottom_line).setVisibility(showCornerLines ? View.VISIBLE : View.INVISIBLE);
        return rootView;
    }

    /**
     * All column headers, and likewise all row headers, share a single view type.
     */
    @Override
    public int getColumnHeaderItemViewType(int columnPosition) {
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int rowPosition) {
        return 0;
    }

    /**
     * These column-based types must match the cases in onCreateCellViewHolder and
     * onBindCellViewHolder: column 5 maps to 1, column 6 to 2, and any other column to 0.
     */
    @Override
    public int getCellItemViewType(int column) {
        switch (column) {
            case 5:
                return 1;
            case 6:
                return 2;
            default:
                return 0;
        }
    }
}
