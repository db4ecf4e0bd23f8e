package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

/**
 * Any button of Radio72168's track info dialog clears showingTrackInfo.
 */
final class PositiveButtonListener implements DialogInterface.OnClickListener {

    private final Radio72168 radio;

    PositiveButtonListener(Radio72168 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared whichever button was pressed; which is not read.
        radio.showingTrackInfo = false;
    }
}
