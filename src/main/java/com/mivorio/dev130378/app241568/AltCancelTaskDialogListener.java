/*
 * When a dialog is cancelled, stops any running track-info task on Radio72159 with interruption
 * allowed, drops the task and item references, and removes dialog 3.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class AltCancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Radio72159 radio;

    AltCancelTaskDialogListener(Radio72159 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task in flight the cancel does nothing, so a repeated cancel after this cleanup
        // changes nothing.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
			radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
