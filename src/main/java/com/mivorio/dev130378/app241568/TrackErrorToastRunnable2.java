/*
 * Removes dialog 3 from Radio20184 and then shows the unable_to_get_track_info string as a long
 * toast with the activity as context.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class TrackErrorToastRunnable2 implements Runnable {
    final Radio20184 radio;

    TrackErrorToastRunnable2(Radio20184 radio20184) {
        this.radio = radio20184;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
