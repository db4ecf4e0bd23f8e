package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72161$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio72161 radio;

    public Radio72161$SetRingtoneReceiver(Radio72161 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both actions are received and ignored.
        if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // The list shows nothing when a ringtone was set.
        } else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not shown by this list.
        }
    }
}
