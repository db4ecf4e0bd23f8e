/*
 * Cancelling the dialog cancels any pending track-info task with interruption allowed, forgets the
 * task and item, and removes dialog 3; if there is no pending task, nothing happens.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class Radio20185TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio20185 radio;

    Radio20185TaskCancelListener(Radio20185 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
