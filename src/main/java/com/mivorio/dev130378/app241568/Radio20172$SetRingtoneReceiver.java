/*
 * Broadcast receiver that Radio20172 registers for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; its onReceive only compares the action strings and changes no state.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20172$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio20172 activity;

    public Radio20172$SetRingtoneReceiver(Radio20172 principal)
    {
        super();
        activity = principal;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action);
        }
    }
}
