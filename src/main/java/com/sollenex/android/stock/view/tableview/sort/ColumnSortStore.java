/*
 * Answers per-column sort state lookups for a table's column headers. Entries pair a column index
 * with a SortState and are searched in order. Any column without an entry reports UNSORTED through
 * a shared fallback entry, so getSortState never returns null.
 */
package com.sollenex.android.stock.view.tableview.sort;

import com.sollenex.android.stock.view.tableview.layoutmanager.ColumnHeaderLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ColumnSortStore {
    /**
     * Shared by every instance and returned for misses. Its column index of -1 cannot match a real
     * column position.
     */
    private static SortEntry defaultEntry = new SortEntry(-1, SortState.UNSORTED);
    private List<SortEntry> entries = new ArrayList();
    private ColumnHeaderLayoutManager layoutManager;

    public ColumnSortStore(ColumnHeaderLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public SortState getSortState(int columnIndex) {
        SortEntry entry = this.findEntry(columnIndex);
        return entry.sortState;
    }

    /**
     * Linear scan in list order. If two entries share a column index, the earlier one wins. An
     * empty list always yields the UNSORTED fallback.
     */
    private SortEntry findEntry(int columnIndex) {
        for (int i = 0; i < this.entries.size(); ++i) {
            SortEntry entry = this.entries.get(i);
            if (entry.columnIndex == columnIndex) {
                return entry;
            }
        }

        return defaultEntry;
    }

    /**
     * Immutable in practice: both fields are set only in the constructor.
     */
    private static class SortEntry {
        private int columnIndex;
        private SortState sortState;

        public SortEntry(int columnIndex, SortState sortState) {
            this.columnIndex = columnIndex;
            this.sortState = sortState;
        }
    }
}
