/*
 * When the dialog is cancelled, showingTrackInfo is set back to false, so the screen no longer
 * records track info as shown.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
    final Radio72163 radio;

    CancelDismissListener(Radio72163 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
