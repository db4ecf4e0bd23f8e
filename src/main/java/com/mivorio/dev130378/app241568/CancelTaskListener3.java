/*
 * When the dialog is cancelled while a track-info loader exists, it calls cancel(true) on the
 * loader, clears the loader and the item, and removes dialog 3. With no loader, nothing happens.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
    final Radio72163 radio;

    CancelTaskListener3(Radio72163 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoLoader != null) {
            this.radio.trackInfoLoader.cancel(true);
            this.radio.trackInfoLoader = null;
            this.radio.trackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
