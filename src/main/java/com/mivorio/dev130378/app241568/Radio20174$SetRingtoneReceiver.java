/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio20174, which
 * registers it in onStart and unregisters it in onStop. onReceive only compares the action with
 * those two names and makes no further call, so neither outcome changes the screen.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20174$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio20174 activity;

    public Radio20174$SetRingtoneReceiver(Radio20174 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context _context, Intent _intent) {

        String action = _intent.getAction();

        if (!"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action))
            "com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action);
    }
}
