/*
 * Receives the SetRingtoneService success and error broadcasts for Radio72160. The activity
 * creates it with itself as the argument in onStart and unregisters it in onStop, and onReceive
 * branches on those two actions.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72160$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio72160 radio;

    public Radio72160$SetRingtoneReceiver(Radio72160 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (Radio72160.SET_RINGTONE_RECEIVER.equals(action))
        {
        }
        else if (Radio72160.SET_RINGTONE_ERROR_RECEIVER.equals(action))
        {
        }
    }
}
