/*
 * When the dialog is cancelled, an active trackInfoLoader is cancelled with interruption, the
 * loader and item are dropped and dialog 3 is removed; with no loader nothing happens.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class LoadCancelHandlerA
        implements DialogInterface.OnCancelListener
{
    final Radio72155 radio;

    LoadCancelHandlerA(Radio72155 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        if (radio.trackInfoLoader != null)
        {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
