/*
 * A broadcast receiver that holds a reference to the radio activity but takes no action on any
 * broadcast.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20185$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio20185 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
