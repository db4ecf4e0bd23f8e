/*
 * Clears showingTrackInfo on the radio screen when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {

    private final Radio72168 radio;

    DialogCancelListener4(Radio72168 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
