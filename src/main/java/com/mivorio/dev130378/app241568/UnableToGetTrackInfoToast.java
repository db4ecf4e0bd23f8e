/*
 * Closes dialog 3, then shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class UnableToGetTrackInfoToast implements Runnable {
    final Radio72163 radio;

    UnableToGetTrackInfoToast(Radio72163 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
