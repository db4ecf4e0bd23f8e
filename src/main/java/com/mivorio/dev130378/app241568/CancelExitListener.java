/*
 * Dialog click handler that cancels the dialog and then finishes its activity, so one click closes
 * both.
 */
package com.mivorio.dev130378.app241568;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelExitListener implements DialogInterface.OnClickListener {
    final Activity activity;

    CancelExitListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.finish();
    }
}
