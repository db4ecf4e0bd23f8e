/*
 * A broadcast receiver whose onReceive returns at once, reading neither the intent nor its
 * activity field.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72162$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio72162 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
