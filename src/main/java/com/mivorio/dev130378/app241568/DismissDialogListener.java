/*
 * Clears Radio72161's showingTrackInfo flag when a button of the dialog it is attached to is
 * clicked.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final Radio72161 radio;

    DismissDialogListener(Radio72161 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which) {
        radio.showingTrackInfo = false;
    }
}
