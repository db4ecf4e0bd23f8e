/*
 * Clears Radio20184's showingTrackInfo flag when the attached dialog is cancelled, so the track
 * info stops counting as shown.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelLoadDialogListener2 implements DialogInterface.OnCancelListener {
    final Radio20184 radio;

    CancelLoadDialogListener2(Radio20184 radio20184) {
        this.radio = radio20184;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
