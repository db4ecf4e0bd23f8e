/*
 * Stops Radio20180's pending track info fetch when its progress dialog is cancelled, clearing the
 * task and the waiting item and removing dialog 3 so it is built anew next time.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

/**
 * Cancelling Radio20180's progress dialog 3 cancels the running track info task.
 */
final class FetchCancelListener
implements DialogInterface.OnCancelListener {
    final Radio20180 radio;

    FetchCancelListener(Radio20180 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // A second cancel finds no task and does nothing.
        if (this.radio.trackInfoLoader != null) {
            this.radio.trackInfoLoader.cancel(true);
            this.radio.trackInfoLoader = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
