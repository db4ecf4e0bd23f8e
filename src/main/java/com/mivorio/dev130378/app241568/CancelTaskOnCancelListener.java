/*
 * When the track info progress dialog is cancelled, stops the running info task, forgets it and
 * the pending track item, and removes dialog 3 from Radio20178.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener
implements DialogInterface.OnCancelListener {
    final Radio20178 radio;

    CancelTaskOnCancelListener(Radio20178 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task running the cancel has no effect.
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            this.radio.infoTask = null;
            this.radio.pendingTrackItem = null;
            this.radio.removeDialog(3);
        }
    }
}
