/*
 * Passes each data-set change to the ActivityChooserView by calling updateAppearance after the
 * base DataSetObserver handling.
 */
package com.mivorio.dev130378.app241568;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver
{
    final ActivityChooserView chooserView;
    
    ChooserDataObserver2(ActivityChooserView view)
    {
        chooserView = view;
    }

    @Override
    public final void onChanged()
    {
        super.onChanged();
        chooserView.updateAppearance();
    }
}
