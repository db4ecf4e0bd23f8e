/*
 * Clears Radio20183's showingTrackInfo flag when the attached dialog is cancelled, so the track
 * info no longer counts as shown.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelLoadDialogListener1 implements DialogInterface.OnCancelListener {
    final Radio20183 radio;

    CancelLoadDialogListener1(Radio20183 radio20183) {
        this.radio = radio20183;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
