/*
 * Any button click on the dialog clears showingTrackInfo on Radio20179, ignoring which button was
 * pressed.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ClearFlagOnClickListener2
implements DialogInterface.OnClickListener {
    final Radio20179 radio;

    ClearFlagOnClickListener2(Radio20179 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.radio.showingTrackInfo = false;
    }
}
