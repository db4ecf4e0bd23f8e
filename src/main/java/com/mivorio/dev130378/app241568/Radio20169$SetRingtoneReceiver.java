/*
 * Holds the activity and receives the ringtone service's RINGTONE_SET and ERROR broadcasts;
 * onReceive only compares the action with those names and leaves the activity and its views
 * untouched.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20169$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio20169 activity;

    public Radio20169$SetRingtoneReceiver(Radio20169 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action);
        }
    }
}
