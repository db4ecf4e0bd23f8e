/*
 * Cancelling a dialog that uses this listener clears radio.showingTrackInfo, so the screen no
 * longer records track info as shown.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio20175 radio;

    DialogCancelListener2(final Radio20175 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(@SuppressWarnings("unused") DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
