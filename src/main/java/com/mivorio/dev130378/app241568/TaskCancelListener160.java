/*
 * When its dialog is cancelled, stops any running load task, forgets it and its pending item, and
 * removes dialog 3. With no task, the cancel does nothing.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class TaskCancelListener160 implements DialogInterface.OnCancelListener{
    final Radio72160 radio;

    TaskCancelListener160(Radio72160 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.loadTask != null) {
            // Passing true allows the task's thread to be interrupted rather than left to finish.
            radio.loadTask.cancel(true);
            radio.loadTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
