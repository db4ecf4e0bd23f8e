/*
 * On cancel, stops any running track info task with interruption allowed, drops the pending item
 * and removes dialog 3; with no task running the call is a no-op.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ProgressCancelListener20173 implements DialogInterface.OnCancelListener {
    final Radio20173 radio;

    ProgressCancelListener20173(Radio20173 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
