/*
 * Ties backing out of the progress dialog to stopping Radio72168's pending task and forgetting its
 * item.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

/**
 * Cancelling Radio72168's progress dialog 3 cancels the running track info task.
 */
final class ProgressCancelListener72168 implements DialogInterface.OnCancelListener {

    private final Radio72168 radio;

    ProgressCancelListener72168(Radio72168 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only acts while a task is pending.
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingTrackItem = null;
            // Drops the managed dialog so a later showDialog(3) builds a new one.
            radio.removeDialog(3);
        }
    }
}
