package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

/**
 * Handles cancellation of the load dialog.
 *
 * Stops the running task, clears the info display, and removes the load dialog.
 */
final class CancelLoadDialogListener implements DialogInterface.OnCancelListener {

    private final Radio72165 radio;

    CancelLoadDialogListener(Radio72165 radio) {
        this.radio = radio;
    }

    @Override public void onCancel(DialogInterface dialog) {
        // Only the metadata task is cancelled here; with no task running, the cancel has no
        // effect.
        if (radio.metadataTask != null) {
            // Cancelling first keeps a late result from refilling the views that are cleared next.
            radio.metadataTask.cancel(true);
            Radio72165.clearTrackInfoViews(radio);
            Radio72165.resetInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
