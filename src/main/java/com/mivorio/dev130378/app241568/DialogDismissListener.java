/*
 * Button handler that clears radio.showingTrackInfo whichever button was pressed; it ignores the
 * dialog and the button index.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final Radio20175 radio;

    DialogDismissListener(final Radio20175 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        this.radio.showingTrackInfo = false;
    }
}
