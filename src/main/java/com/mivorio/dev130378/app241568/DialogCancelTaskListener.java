/*
 * On dialog cancel it stops the running track-info task, allowing interruption, clears the task
 * and gettingTrackInfo, and removes dialog 3. With no task it does nothing, and dialog 3 stays in
 * place.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio20175 radio;

    DialogCancelTaskListener(final Radio20175 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(@SuppressWarnings("unused") DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.gettingTrackInfo = null;
            this.radio.removeDialog(3);
        }
    }
}
