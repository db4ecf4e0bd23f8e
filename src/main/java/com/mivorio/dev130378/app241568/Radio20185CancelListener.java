/*
 * When the dialog is cancelled, clears showingTrackInfo so the activity no longer treats track
 * info as on screen.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class Radio20185CancelListener implements DialogInterface.OnCancelListener {
    final Radio20185 radio;

    Radio20185CancelListener(Radio20185 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
