/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class Radio72153ToastRunnable implements Runnable {
    final Radio72153 radio;

    Radio72153ToastRunnable(Radio72153 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
