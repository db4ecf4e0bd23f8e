/*
 * Closes dialog 3 and shows a long toast on Radio20179 reporting that track info could not be
 * loaded.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class TrackInfoErrorRunnable2
implements Runnable {
    final Radio20179 radio;

    TrackInfoErrorRunnable2(Radio20179 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
