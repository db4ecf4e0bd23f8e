/*
 * Removes dialog 3 on the Radio20175 screen and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Radio20175 radio;

    TrackInfoErrorRunnable(final Radio20175 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, (int) R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
