/*
 * Handles a dialog button press by clearing showingTrackInfo on the Radio72155 it holds; which
 * button was pressed does not matter.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ClickResetA
        implements DialogInterface.OnClickListener
{
    final Radio72155 radio;

    ClickResetA(Radio72155 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        radio.showingTrackInfo = false;
    }
}
