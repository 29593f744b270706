/*
 * Relays ObservableList2 change and invalidation events to StaggeredGridAdapter. Both callbacks
 * call notifyDataSetChanged between the DataChangeListener's onBeforeChange and onAfterChange, and
 * each of those calls is skipped when no listener is set.
 */
package com.privetix.android.adapter2;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {
    final StaggeredGridAdapter adapter;

    AdapterDataObserver(StaggeredGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        if (adapter.dataChangeListener != null)
            adapter.dataChangeListener.onBeforeChange();
        adapter.notifyDataSetChanged();
        if (adapter.dataChangeListener != null)
            adapter.dataChangeListener.onAfterChange();
    }

    @Override
    public void onInvalidated() {
        if (adapter.dataChangeListener != null)
            adapter.dataChangeListener.onBeforeChange();
        adapter.notifyDataSetChanged();
        if (adapter.dataChangeListener != null)
            adapter.dataChangeListener.onAfterChange();
    }
}
