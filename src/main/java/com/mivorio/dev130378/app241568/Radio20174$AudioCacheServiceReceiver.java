/*
 * Accepts audio cache service broadcasts and ignores every one of them, leaving the activity and
 * its views untouched.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20174$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio20174 activity;

    @Override
    public void onReceive(Context _context, Intent _intent) {
        // Cache broadcasts are not acted upon.
    }
}
