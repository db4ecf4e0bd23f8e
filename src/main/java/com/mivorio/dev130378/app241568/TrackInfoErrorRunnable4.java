/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * radio screen as the context.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {

    private final Radio72168 radio;

    TrackInfoErrorRunnable4(Radio72168 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(
                radio,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
