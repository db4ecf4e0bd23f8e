/*
 * Broadcast receiver that keeps a Radio20179 reference but does nothing with any intent it
 * receives.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20179$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio20179 radio;

    @Override
    public void onReceive(Context context, Intent intent) {


    }

}
