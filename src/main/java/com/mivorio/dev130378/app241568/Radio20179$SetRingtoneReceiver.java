/*
 * Receiver registered in onStart for the RINGTONE_SET and ERROR actions named after
 * SetRingtoneService, and removed in onStop. Both branches are empty, so neither broadcast has any
 * visible effect.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20179$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Activity passed in when onStart registers this receiver.
     */
    final Radio20179 radio;

    public Radio20179$SetRingtoneReceiver(Radio20179 radio) {

        super();
        this.radio = radio;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {



        } else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {



        }

    }

}
