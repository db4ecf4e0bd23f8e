/*
 * Clears Radio20184's showingTrackInfo flag on any click in the dialog, whatever button the which
 * argument names.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class OkDialogListener2 implements DialogInterface.OnClickListener {
    final Radio20184 radio;

    OkDialogListener2(Radio20184 radio20184) {
        this.radio = radio20184;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
