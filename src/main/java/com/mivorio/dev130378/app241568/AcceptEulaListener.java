/*
 * Dialog click handler that starts EulaAcceptTask with the activity as its context, then dismisses
 * the dialog without waiting for the save to finish.
 */
package com.mivorio.dev130378.app241568;

import android.app.Activity;
import android.content.DialogInterface;

final class AcceptEulaListener implements DialogInterface.OnClickListener {
    final Activity activity;

    AcceptEulaListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new EulaAcceptTask(activity).execute();
        dialog.dismiss();
    }
}
