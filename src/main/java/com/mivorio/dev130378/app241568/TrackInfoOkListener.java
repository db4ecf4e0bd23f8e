package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

/**
 * Any button of Radio20180's track info dialog clears showingTrackInfo.
 */
final class TrackInfoOkListener
implements DialogInterface.OnClickListener {
    final Radio20180 radio;

    TrackInfoOkListener(Radio20180 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // The button index n is ignored; every button clears the flag alike.
        this.radio.showingTrackInfo = false;
    }
}
