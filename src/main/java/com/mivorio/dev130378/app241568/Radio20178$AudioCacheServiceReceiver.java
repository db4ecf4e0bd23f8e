package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; its activity field is never set here.
 */
public class Radio20178$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio20178 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this activity.
    }
}
