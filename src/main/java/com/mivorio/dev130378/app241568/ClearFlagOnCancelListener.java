/*
 * Clears showingTrackInfo on Radio20178 when the track info dialog is cancelled, so the activity
 * no longer treats it as shown.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener
implements DialogInterface.OnCancelListener {
    final Radio20178 radio;

    ClearFlagOnCancelListener(Radio20178 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
