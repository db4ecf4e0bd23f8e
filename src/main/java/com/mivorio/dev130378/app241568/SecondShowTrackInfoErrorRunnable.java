/*
 * Removes Radio72162's dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class SecondShowTrackInfoErrorRunnable implements Runnable {
    final Radio72162 radio;

    SecondShowTrackInfoErrorRunnable(Radio72162 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Toast needs a thread with a Looper, so this runnable is meant to be posted to the UI
        // thread.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
