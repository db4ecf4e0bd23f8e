/*
 * Clears Radio72161's showingTrackInfo flag when the dialog it listens to is cancelled, matching
 * the effect of its button listener.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class PlaybackCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio72161 radio;

    PlaybackCancelListener2(Radio72161 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }
}
