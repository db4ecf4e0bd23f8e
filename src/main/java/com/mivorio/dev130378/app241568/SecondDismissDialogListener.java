/*
 * Resets Radio72162's showingTrackInfo flag when a button of the dialog using this listener is
 * clicked.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class SecondDismissDialogListener implements DialogInterface.OnClickListener {
    final Radio72162 radio;

    SecondDismissDialogListener(Radio72162 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which) {
        radio.showingTrackInfo = false;
    }
}
