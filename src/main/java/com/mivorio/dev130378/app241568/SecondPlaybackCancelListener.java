/*
 * Resets Radio72162's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class SecondPlaybackCancelListener implements DialogInterface.OnCancelListener {
    final Radio72162 radio;

    SecondPlaybackCancelListener(Radio72162 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }
}
