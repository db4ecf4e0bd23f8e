package com.mivorio.dev130378.app241568;

import android.widget.Toast;

/**
 * Removes the load dialog and tells the user the track info could not be loaded.
 */
final class UnableToGetInfoRunnable implements Runnable {

    private final Radio72165 radio;

    UnableToGetInfoRunnable(Radio72165 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // The load dialog is removed before the toast, so the failure is never shown under a
        // spinner.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
