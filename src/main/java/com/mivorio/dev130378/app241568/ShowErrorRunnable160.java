/*
 * Removes the activity's dialog with id 3 and shows a long toast with the unable_to_get_track_info
 * message. The activity serves as the toast's context.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class ShowErrorRunnable160 implements Runnable {
    final Radio72160 radio;

    ShowErrorRunnable160(Radio72160 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
