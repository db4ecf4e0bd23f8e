/*
 * Clears Radio72159's showingTrackInfo flag on any dialog button click, whichever button was
 * pressed, just as the cancel listener does.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class AltOkDialogListener implements DialogInterface.OnClickListener {

    final Radio72159 radio;

    AltOkDialogListener(Radio72159 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
