/*
 * Stops Radio72161's running track info task when its dialog is cancelled, and clears the task,
 * the pending item and dialog 3.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class StopLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio72161 radio;

    StopLoadCancelListener(Radio72161 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // When no task is set, the cancel does nothing, and dialog 3 stays as it is.
        if (radio.currentTask != null) {
            radio.currentTask.cancel(true);
            radio.currentTask = null;
            radio.gettingTrackInfo = null;
            radio.removeDialog(3);
        }
    }
}
