/*
 * When its dialog is cancelled, cancels Radio72162's running track info loader and clears the
 * loader, the pending item and dialog 3.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class SecondStopLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio72162 radio;

    SecondStopLoadCancelListener(Radio72162 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // With no loader set, the cancel does nothing, and dialog 3 is not removed here.
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
