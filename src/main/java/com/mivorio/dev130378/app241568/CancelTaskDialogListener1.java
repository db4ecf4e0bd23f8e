/*
 * On dialog cancel with a track info task running, cancels that task with interruption, clears the
 * task and the item being fetched, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelTaskDialogListener1 implements DialogInterface.OnCancelListener {
    final Radio20183 radio;

    CancelTaskDialogListener1(Radio20183 radio20183) {
        this.radio = radio20183;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.gettingTrackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
