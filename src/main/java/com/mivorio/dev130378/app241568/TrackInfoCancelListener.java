/*
 * Cancel handler for Radio20180's track info dialog; like TrackInfoOkListener for the buttons, it
 * only resets the showingTrackInfo flag.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

/**
 * Cancelling Radio20180's track info dialog clears showingTrackInfo.
 */
final class TrackInfoCancelListener
implements DialogInterface.OnCancelListener {
    final Radio20180 radio;

    TrackInfoCancelListener(Radio20180 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
