/*
 * Handles a dialog button press by clearing showingTrackInfo on the Radio72156 it holds; which
 * button was pressed does not matter.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ClickResetB
        implements DialogInterface.OnClickListener
{
    final Radio72156 radio;

    ClickResetB(Radio72156 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        radio.showingTrackInfo = false;
    }
}
