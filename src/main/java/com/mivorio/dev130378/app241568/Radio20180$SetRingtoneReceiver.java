/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio20180 activity;
 * neither one has any effect.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20180$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio20180 activity;

    public Radio20180$SetRingtoneReceiver(Radio20180 activity)
    {
        // Keeps the activity passed in, although onReceive never uses it.
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Neither the ringtone-set nor the error broadcast triggers any action here.
        String action = intent.getAction();
        if (!"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action);
        }
    }
}
