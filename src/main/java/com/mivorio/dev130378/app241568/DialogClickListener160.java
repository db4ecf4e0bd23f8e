/*
 * Pressing any button on its dialog, whatever the which value, resets the activity's
 * showingTrackInfo flag to false.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class DialogClickListener160 implements DialogInterface.OnClickListener {
    final Radio72160 radio;

    DialogClickListener160(Radio72160 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
