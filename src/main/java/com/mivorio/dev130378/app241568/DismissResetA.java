/*
 * Handles dialog cancellation by clearing showingTrackInfo on the Radio72155 it holds; nothing
 * else is changed.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class DismissResetA
        implements DialogInterface.OnCancelListener
{
    final Radio72155 radio;

    DismissResetA(Radio72155 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        radio.showingTrackInfo = false;
    }
}
