/*
 * When a dialog is cancelled, stops any running track-info task on Radio72158 with interruption
 * allowed, clears the task and pending item, and removes dialog 3.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {

    final Radio72158 radio;

    CancelTaskDialogListener(Radio72158 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task in flight the cancel does nothing, so a repeated cancel after this cleanup
        // changes nothing.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
