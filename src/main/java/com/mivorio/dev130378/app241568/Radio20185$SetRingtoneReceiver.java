/*
 * Receives the set-ringtone service's result broadcasts once the activity registers it in onStart.
 * Both the success action and the error action are matched, but neither triggers any action.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20185$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio20185 radio;

    public Radio20185$SetRingtoneReceiver(Radio20185 radio) {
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
