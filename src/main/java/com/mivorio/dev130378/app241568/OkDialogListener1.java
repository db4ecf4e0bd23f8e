/*
 * Clears Radio20183's showingTrackInfo flag when any button of the dialog is clicked; the which
 * argument is ignored.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class OkDialogListener1 implements DialogInterface.OnClickListener {
    final Radio20183 radio;

    OkDialogListener1(Radio20183 radio20183) {
        this.radio = radio20183;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
