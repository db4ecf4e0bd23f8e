package com.mivorio.dev130378.app241568;

import android.widget.Toast;

/**
 * Closes Radio20180's progress dialog 3 and reports that no track info can be had.
 */
final class NoTrackRunnable
implements Runnable {
    final Radio20180 radio;

    NoTrackRunnable(Radio20180 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // removeDialog drops the saved dialog, so the next showDialog(3) builds it fresh.
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
