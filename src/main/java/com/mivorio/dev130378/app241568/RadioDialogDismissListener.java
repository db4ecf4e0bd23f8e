/*
 * Any button press on a dialog using this handler clears radio.showingTrackInfo; the dialog and
 * the button index are ignored.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class RadioDialogDismissListener implements DialogInterface.OnClickListener {
    final Radio20176 radio;

    RadioDialogDismissListener(final Radio20176 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        this.radio.showingTrackInfo = false;
    }

}
