/*
 * Receives the two result broadcasts of SetRingtoneService, RINGTONE_SET and ERROR, on behalf of
 * Radio20178, which registers it in onStart and removes it in onStop. onReceive reads the action
 * but takes no visible step for either outcome, so a ringtone result does not change the screen.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20178$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio20178 radio;

    public Radio20178$SetRingtoneReceiver(Radio20178 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action);
        }
    }
}
