package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

/**
 * Handles cancellation of the load dialog.
 *
 * Cancels the info task, clears views, and closes the dialog.
 */
final class CancelTaskDialogListener3 implements DialogInterface.OnCancelListener {

    private final Radio72164 radio;

    CancelTaskDialogListener3(Radio72164 radio) {
        this.radio = radio;
    }

    @Override public void onCancel(DialogInterface dialog) {
        // Does nothing when no info task is running, so a repeated cancel leaves the views and the
        // dialog untouched.
        if (radio.infoTask != null) {
            // The task is cancelled before it and the pending item are cleared, so a late
            // result cannot refill them.
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
