/*
 * Clears showingTrackInfo on Radio20179 when its track info dialog is cancelled, marking the
 * dialog as no longer shown.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener2
implements DialogInterface.OnCancelListener {
    final Radio20179 radio;

    ClearFlagOnCancelListener2(Radio20179 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
