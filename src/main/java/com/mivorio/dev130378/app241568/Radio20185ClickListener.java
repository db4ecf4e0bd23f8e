/*
 * A press on any dialog button clears showingTrackInfo, which has the same effect as cancelling
 * the dialog.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class Radio20185ClickListener implements DialogInterface.OnClickListener {
    final Radio20185 radio;

    Radio20185ClickListener(Radio20185 activity) {
        radio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
