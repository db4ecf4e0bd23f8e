/*
 * Listens for the two SetRingtoneService results, ringtone set and error, but both branches are
 * empty, so onReceive changes nothing in either case.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72162$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio72162 activity;

    /**
     * Stores the owning activity; onReceive does not read it.
     */
    public Radio72162$SetRingtoneReceiver(final Radio72162 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context ignored, final Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET"
                .equals(action)) {
        } else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR"
                .equals(action)) {
        }
    }
}
