package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

/**
 * Clears the showingTrackInfo flag when the dialog is cancelled.
 */
final class ClearFlagCancelListener implements DialogInterface.OnCancelListener {

    private final Radio72165 radio;

    ClearFlagCancelListener(Radio72165 radio) {
        this.radio = radio;
    }

    /**
     * A cancel by back press or outside touch is also treated as the dialog closing.
     */
    @Override public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
