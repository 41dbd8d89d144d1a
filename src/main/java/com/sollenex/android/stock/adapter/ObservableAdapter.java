/*
 * Forwards observer registration for TableDataSource to a single DataSetObservable that each
 * instance owns; subclasses call notifyDataChanged after changing their data, and every registered
 * DataSetObserver then receives onChanged.
 */
package com.sollenex.android.stock.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class ObservableAdapter implements TableDataSource {

    private final DataSetObservable observable = new DataSetObservable();

    @Override
    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * @see DataSetObservable#notifyChanged()
     */
    public void notifyDataChanged() {
        observable.notifyChanged();
    }
}
