/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio screen; it reads
 * the action but leaves the screen unchanged for both.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72163$SetRingtoneReceiver extends BroadcastReceiver
{
        /**
         * Activity passed in when onStart registers this receiver.
         */
        final Radio72163 activity;

        public Radio72163$SetRingtoneReceiver(Radio72163 activity)
        {
        this.activity = activity;
        }

        public void onReceive(Context context, Intent intent)
        {
        String action = intent.getAction();
                if(!"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action);
                }

        }
}
