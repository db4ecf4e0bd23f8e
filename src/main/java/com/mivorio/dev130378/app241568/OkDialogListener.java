/*
 * Clears Radio72158's showingTrackInfo flag on any dialog button click, whichever button was
 * pressed, just as the cancel listener does.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class OkDialogListener implements DialogInterface.OnClickListener {
    final Radio72158 radio;

    OkDialogListener(Radio72158 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
