/*
 * Passes change and invalidation events from the observed data set on to the adapter held by
 * ActivityChooserView. The superclass is called first, so views using that adapter redraw.
 */
package com.mivorio.dev130378.app241568;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView view;

    ChooserDataObserver(ActivityChooserView activityChooserView) {
        this.view = activityChooserView;
    }

    @Override // android.database.DataSetObserver
    public final void onChanged() {
        super.onChanged();
        this.view.adapter.notifyDataSetChanged();
    }

    @Override // android.database.DataSetObserver
    public final void onInvalidated() {
        super.onInvalidated();
        this.view.adapter.notifyDataSetInvalidated();
    }
}
