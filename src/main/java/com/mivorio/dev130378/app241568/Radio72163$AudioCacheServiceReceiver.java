package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the owning Radio72163 in its package-visible activity field.
 */
public class Radio72163$AudioCacheServiceReceiver extends BroadcastReceiver
{
        Radio72163 activity;

        public void onReceive(Context context, Intent intent)
        {
        // Cache broadcasts need no handling on this screen.
        }
}
