/*
 * Resets the radio's showingTrackInfo flag whenever a button of its dialog is pressed, whichever
 * button it is.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ClickDismissListener20173 implements DialogInterface.OnClickListener {
    final Radio20173 radio;

    ClickDismissListener20173(Radio20173 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
