package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver for the SetRingtoneService that handles receiving broadcast intents.
 */
public class Radio72168$SetRingtoneReceiver extends BroadcastReceiver
{
    public Radio72168$SetRingtoneReceiver(Radio72168 audioActivity)
    {
        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Registered in onStart, but neither result currently updates the screen.
        if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // no feedback is shown when the sound was set
        } else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {
            // errors are not reported here
        }
    }

    final Radio72168 activity;
}
