/*
 * When the dialog is cancelled while a track info task exists, cancels it with interruption, nulls
 * the task and pendingItem, and removes dialog 3. Without a task nothing happens.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelTaskDialogListener2 implements DialogInterface.OnCancelListener {
    final Radio20184 radio;

    CancelTaskDialogListener2(Radio20184 radio20184) {
        this.radio = radio20184;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
