/*
 * A button click on the track info dialog clears showingTrackInfo on Radio20178, whichever button
 * was pressed.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ClearFlagOnClickListener
implements DialogInterface.OnClickListener {
    final Radio20178 radio;

    ClearFlagOnClickListener(Radio20178 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.radio.showingTrackInfo = false;
    }
}
