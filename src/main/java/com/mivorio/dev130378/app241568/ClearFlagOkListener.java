package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

/**
 * Clears the showingTrackInfo flag when a dialog button is clicked.
 */
final class ClearFlagOkListener implements DialogInterface.OnClickListener {

    private final Radio72165 radio;

    ClearFlagOkListener(Radio72165 radio) {
        this.radio = radio;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // This mirrors the cancel listener, so each way of leaving the dialog clears the flag.
        radio.showingTrackInfo = false;
    }
}
