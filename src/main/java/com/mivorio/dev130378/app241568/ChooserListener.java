/*
 * Handles clicks, long clicks, popup item clicks and popup dismissal for an ActivityChooserView,
 * reading and changing the chooser's fields directly. A click on the default button launches the
 * default activity. A click on the overflow button opens the popup for launching an activity, and
 * a long click on the default button opens it for picking a new default. The
 * isSelectingDefaultActivity flag set by these entry points decides what a later item click does.
 */
package com.mivorio.dev130378.app241568;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    final ActivityChooserView chooser;

    private ChooserListener(ActivityChooserView chooser) {
        this.chooser = chooser;
    }

    ChooserListener(ActivityChooserView chooser, byte marker) {
        this(chooser);
    }

    @Override
    public final void onClick(View view) {
        // Dismisses the popup, records the default activity as chosen in the data model, and
        // launches the intent at the index chooseActivity returns; a null intent launches nothing.
        if (view == this.chooser.defaultActivityButton) {
            this.chooser.dismissPopup();
            ResolveInfo defaultActivity = this.chooser.adapter.getDefaultActivity();
            int activityIndex = this.chooser.adapter.getDataModel().chooseActivity(defaultActivity);
            Intent chooseIntent = this.chooser.adapter.getDataModel().getActivityIntent(activityIndex);
            if (chooseIntent != null) {
                this.chooser.context.startActivity(chooseIntent);
            }
            return;
        }
        else {
        	// Only the two chooser buttons are accepted; any other view throws
        	// IllegalArgumentException.
        	if (view != this.chooser.expandActivityOverflowButton) {
                throw new IllegalArgumentException();
            }
            // Clearing the flag makes the popup launch the tapped activity rather than pick a new
            // default.
            this.chooser.isSelectingDefaultActivity = false;
            ActivityChooserView.showPopup(chooser, chooser.initialActivityCount);
            return;
        }
    }

    @Override
    public final void onDismiss() {
        // Forwards the dismissal to the chooser's own listener, then tells the provider its sub-UI
        // is hidden; a null listener or provider is skipped.
        if (this.chooser.onDismissListener != null) {
            this.chooser.onDismissListener.onDismiss();
        }
        if (this.chooser.provider != null) {
            this.chooser.provider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent launchIntent;
        // Type 0 rows map to activities in the data model, type 1 reopens the popup with
        // Integer.MAX_VALUE as the count, and any other type throws.
        switch (((ChooserAdapter) adapterView.getAdapter()).getItemViewType(position)) {
            case 0:
                this.chooser.dismissPopup();
                // In default-selection mode the tapped row is moved to the top of the data model;
                // row 0 is already at the top, so nothing moves.
                if (this.chooser.isSelectingDefaultActivity) {
                    if (position > 0) {
                        this.chooser.adapter.getDataModel().moveToTop(position);
                        return;
                    }
                    return;
                }
                // the default activity is not part of the list, so shift past it
                if (!this.chooser.adapter.isShowDefaultActivity()) {
                    position++;
                }
                // With the default hidden, row 0 launches index 1, row 1 launches index 2, and so
                // on; with it shown, rows and indices match.
                launchIntent = this.chooser.adapter.getDataModel().getActivityIntent(position);
                if (launchIntent != null) {
                    this.chooser.context.startActivity(launchIntent);
                    return;
                }
                return;
            case 1:
                ActivityChooserView.showPopup(chooser, Integer.MAX_VALUE);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        // Only the default button is accepted; any other view throws IllegalArgumentException.
        if (view != this.chooser.defaultActivityButton) {
            throw new IllegalArgumentException();
        }
        // With an empty adapter no popup opens, yet the long click is still reported as handled.
        if (this.chooser.adapter.getCount() > 0) {
            this.chooser.isSelectingDefaultActivity = true;
            ActivityChooserView.showPopup(chooser,  this.chooser.initialActivityCount);
        }
        return true;
    }
}
