/*
 * Marks Radio72159 as no longer showing track info when a dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class AltCancelDialogListener implements DialogInterface.OnCancelListener {

    final Radio72159 radio;

    AltCancelDialogListener(Radio72159 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
