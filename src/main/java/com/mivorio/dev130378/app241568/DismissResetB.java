/*
 * Handles dialog cancellation by clearing showingTrackInfo on the Radio72156 it holds; nothing
 * else is changed.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class DismissResetB
        implements DialogInterface.OnCancelListener
{
    final Radio72156 radio;

    DismissResetB(Radio72156 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
