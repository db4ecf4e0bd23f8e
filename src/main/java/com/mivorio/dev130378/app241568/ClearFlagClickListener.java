package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

/**
 * Clears the showingTrackInfo flag when a dialog button is clicked.
 */
final class ClearFlagClickListener implements DialogInterface.OnClickListener {

    private final Radio72164 radio;

    ClearFlagClickListener(Radio72164 radio) {
        this.radio = radio;
    }

    /**
     * Any button of the dialog, whatever its which value, clears the flag so the track info dialog
     * is treated as closed.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
