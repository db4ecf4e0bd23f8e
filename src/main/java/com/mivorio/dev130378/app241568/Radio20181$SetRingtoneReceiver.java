/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts; Radio20181 registers it in
 * onStart and unregisters it in onStop, and onReceive only compares the action and updates
 * nothing.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20181$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio20181 activity;

    public Radio20181$SetRingtoneReceiver(Radio20181 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        String action = aIntent.getAction();
        if (!"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action);
        }
    }
}
