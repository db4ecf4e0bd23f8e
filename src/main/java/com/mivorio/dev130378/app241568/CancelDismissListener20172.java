/*
 * Clears the radio's showingTrackInfo flag when the dialog this listener is registered on is
 * cancelled.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelDismissListener20172 implements DialogInterface.OnCancelListener {
    final Radio20172 radio;

    CancelDismissListener20172(Radio20172 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
