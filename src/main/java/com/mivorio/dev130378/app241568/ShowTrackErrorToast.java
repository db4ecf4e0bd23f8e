/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained, with the
 * Radio72158 activity as the context.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class ShowTrackErrorToast implements Runnable {

    final Radio72158 radio;

    ShowTrackErrorToast(Radio72158 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
