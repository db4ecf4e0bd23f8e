/*
 * A click on any of the dialog's buttons sets showingTrackInfo back to false, whichever button was
 * pressed.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
    final Radio72163 radio;

    ClickDismissListener(Radio72163 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
