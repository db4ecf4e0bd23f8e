/*
 * Holds a Radio72159 field and accepts broadcasts, but takes no action on them because onReceive
 * has an empty body.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72159$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio72159 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
