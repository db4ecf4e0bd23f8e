/*
 * On dialog cancel it stops the radio's metadata task, allowing interruption, clears the task and
 * the pending track, and removes dialog 3. With no task nothing happens.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class RadioCancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio20176 radio;

    RadioCancelTaskListener(final Radio20176 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(@SuppressWarnings("unused") DialogInterface dialog) {
        if (this.radio.metadataTask != null) {
            this.radio.metadataTask.cancel(true);
            Radio20176.clearMetadataTask(this.radio);
            Radio20176.clearPendingTrack(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
