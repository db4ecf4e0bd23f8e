/*
 * Cancelling the dialog stops the Radio20179 fetch task, clears it and the pending item, and
 * removes dialog 3.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2
implements DialogInterface.OnCancelListener {
    final Radio20179 radio;

    CancelTaskOnCancelListener2(Radio20179 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // This does nothing if no fetch task is running.
        if (this.radio.fetchTask != null) {
            this.radio.fetchTask.cancel(true);
            this.radio.fetchTask = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
