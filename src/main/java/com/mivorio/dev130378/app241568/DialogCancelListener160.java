/*
 * When its dialog is cancelled, resets the activity's showingTrackInfo flag to false so the info
 * is no longer marked as shown.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class DialogCancelListener160 implements DialogInterface.OnCancelListener {
    final Radio72160 radio;

    DialogCancelListener160(Radio72160 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
