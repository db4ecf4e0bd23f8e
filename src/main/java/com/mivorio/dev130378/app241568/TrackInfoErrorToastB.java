/*
 * Runs as a posted task that removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class TrackInfoErrorToastB
        implements Runnable
{
    final Radio72156 radio;

    TrackInfoErrorToastB(Radio72156 radio) {
        this.radio = radio;
    }

        @Override
        public final void run()
        {
            radio.removeDialog(3);
            Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
}
