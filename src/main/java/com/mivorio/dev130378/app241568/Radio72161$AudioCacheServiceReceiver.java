package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72161$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio72161 radio;

    /**
     * Does nothing for any broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this list.
    }
}
