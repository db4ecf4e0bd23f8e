/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the radio
 * as context.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class TrackInfoErrorTask20172 implements Runnable {
    final Radio20172 radio;

    TrackInfoErrorTask20172(Radio20172 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
