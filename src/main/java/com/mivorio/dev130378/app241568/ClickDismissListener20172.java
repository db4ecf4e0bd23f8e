/*
 * Clears showingTrackInfo on a click of any dialog button, because the which argument is ignored.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ClickDismissListener20172 implements DialogInterface.OnClickListener {
    final Radio20172 radio;

    ClickDismissListener20172(Radio20172 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
