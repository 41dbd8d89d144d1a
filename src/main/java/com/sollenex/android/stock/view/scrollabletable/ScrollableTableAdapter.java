/*
 * Defines the callbacks ScrollableTable uses to size and fill its cells, with a default for each,
 * plus attach and notifyDataChanged, which link the adapter to a table so a data change can be
 * pushed to it. Most public hooks just call the next hook in a chain, and each chain ends in a
 * default: 0 rows, width 0, view type 0, header row -1, null holders and empty binds. A later name
 * is reached only through the earlier ones, so overriding an earlier link leaves the later ones
 * unused. Only getColumnCount must be implemented.
 */
package com.sollenex.android.stock.view.scrollabletable;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Cells of a ScrollableTable: a header row (row {@link #getHeaderRow()}) above getRowCount() rows,
 * each of getColumnCount() cells. The first column stays in place while the others scroll sideways.
 *
 * @param <H> holder of a header cell
 * @param <C> holder of a body cell
 */
public abstract class ScrollableTableAdapter<H extends RecyclerView.ViewHolder, C extends RecyclerView.ViewHolder> {

    /**
     * Set by ScrollableTable.setTableAdapter and null until then; a later setTableAdapter on
     * another table replaces it.
     */
    private ScrollableTable table;

    /**
     * Package-private, so only classes in this package can link a table.
     */
    void attach(ScrollableTable table) {
        this.table = table;
    }

    /**
     * The tables name their hooks in several ways: each hook below hands on to its next name, and
     * an adapter implements one name of each.
     */
    public int getRowCount() {
        // With the default count of 0, the table shows only its header.
        return getItemCount();
    }

    public int getItemCount() {
        return 0;
    }

    public abstract int getColumnCount();

    /**
     * Width in px of the cell; row is {@link #getHeaderRow()} for the header.
     */
    public int getColumnWidth(int row, int column) {
        // CellRow uses this value as the cell's layout width, so the default 0 leaves a cell with
        // no width; the scrolled part's width is the sum over columns 1 and up.
        return getCellWidth(row, column);
    }

    public int getCellWidth(int row, int column) {
        return 0;
    }

    public H onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Four links end in createHeaderViewHolder, which returns null by default; the table
        // passes its fixed or scrolled part as parent and adds the holder's view itself.
        return createHeaderCell(parent, viewType);
    }

    public H createHeaderCell(ViewGroup parent, int viewType) {
        return newHeaderHolder(parent, viewType);
    }

    public H newHeaderHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    public H createHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public void onBindHeaderViewHolder(H holder, int column) {
        // Five links end in the empty bindHeaderViewHolder; the table calls this on every header
        // rebind, including for reused holders.
        bindHeaderCell(holder, column);
    }

    public void bindHeaderCell(H holder, int column) {
        bindHeaderText(holder, column);
    }

    public void bindHeaderText(H holder, int column) {
        bindHeader(holder, column);
    }

    public void bindHeader(H holder, int column) {
        bindHeaderViewHolder(holder, column);
    }

    public void bindHeaderViewHolder(H holder, int column) {
    }

    public C onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Seven links end in createItemViewHolder, which returns null by default; as with the
        // header, the parent is the row part the cell will join.
        return onCreateViewHolder(parent, viewType);
    }

    public C onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateCellViewHolder(parent, viewType);
    }

    public C onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return createBodyCell(parent, viewType);
    }

    public C createBodyCell(ViewGroup parent, int viewType) {
        return newCellHolder(parent, viewType);
    }

    public C newCellHolder(ViewGroup parent, int viewType) {
        return createCellViewHolder(parent, viewType);
    }

    public C createCellViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public C createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public void onBindItemViewHolder(C holder, int row, int column) {
        // Six links end in the empty bindItemViewHolder; the table calls this for every cell on
        // every bind of the row.
        onBindViewHolder(holder, row, column);
    }

    public void onBindViewHolder(C holder, int row, int column) {
        onBindCellViewHolder(holder, row, column);
    }

    public void onBindCellViewHolder(C holder, int row, int column) {
        bindBodyCell(holder, row, column);
    }

    public void bindBodyCell(C holder, int row, int column) {
        bindCellContent(holder, row, column);
    }

    public void bindCellContent(C holder, int row, int column) {
        bindCell(holder, row, column);
    }

    public void bindCell(C holder, int row, int column) {
        bindItemViewHolder(holder, row, column);
    }

    public void bindItemViewHolder(C holder, int row, int column) {
    }

    public int getItemViewType(int row, int column) {
        // The type decides holder reuse: when a column's type changes between binds, the table
        // makes a new holder for that cell.
        return getItemType(row, column);
    }

    public int getItemType(int row, int column) {
        return getCellType(row, column);
    }

    public int getCellType(int row, int column) {
        return getCellViewType(row, column);
    }

    public int getCellViewType(int row, int column) {
        return 0;
    }

    public int getHeaderRow() {
        // The table passes this value as the row when it asks for header types and widths, so -1
        // keeps header calls apart from body rows 0 and up.
        return -1;
    }

    public int getHeaderRowIndex() {
        return getHeaderRow();
    }

    public int getColumnWidths() {
        return getHeaderRow();
    }

    /**
     * The column that stays in place: the first one.
     */
    public int getFirstColumn() {
        return 0;
    }

    /**
     * Each of these getters returns getFirstColumn, so overriding that one method changes them
     * all.
     */
    public int getFixedColumn() {
        return getFirstColumn();
    }

    public int getFixedColumnIndex() {
        return getFirstColumn();
    }

    public int getFixedColumnCount() {
        return getFirstColumn();
    }

    public int getNameColumn() {
        return getFirstColumn();
    }

    public int getExchangeColumn() {
        return getFirstColumn();
    }

    public int getNameColumnIndex() {
        return getFirstColumn();
    }

    public int getLeftColumnIndex() {
        return getFirstColumn();
    }

    public void notifyDataChanged() {
        // Before attach, the call does nothing.
        if (table != null) {
            table.notifyDataChanged();
        }
    }
}
