/*
 * When its dialog is cancelled, this listener cancels the pending info load task (allowing
 * interruption), forgets the awaited item and removes dialog 3; with no task pending it does
 * nothing.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ProgressCancelListener20172 implements DialogInterface.OnCancelListener {
    final Radio20172 radio;

    ProgressCancelListener20172(Radio20172 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoLoadTask != null) {
            radio.infoLoadTask.cancel(true);
            radio.infoLoadTask = null;
            radio.itemAwaitingInfo = null;
            radio.removeDialog(3);
        }
    }
}
