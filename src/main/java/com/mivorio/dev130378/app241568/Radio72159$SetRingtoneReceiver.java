/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity that
 * registers it in onStart. onReceive compares the action with both names but acts on neither, so
 * these broadcasts change nothing on screen.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72159$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio72159 activity;

    public Radio72159$SetRingtoneReceiver(Radio72159 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action);
        }
    }
}
