/*
 * When its dialog is cancelled, resets showingTrackInfo so the radio no longer treats track info
 * as shown.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelDismissListener20173 implements DialogInterface.OnCancelListener {
    final Radio20173 radio;

    CancelDismissListener20173(Radio20173 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
