/*
 * Cancelling a dialog that uses this listener clears radio.showingTrackInfo, so the screen stops
 * recording track info as shown.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class RadioDialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio20176 radio;

    RadioDialogCancelListener(final Radio20176 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(@SuppressWarnings("unused") DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
