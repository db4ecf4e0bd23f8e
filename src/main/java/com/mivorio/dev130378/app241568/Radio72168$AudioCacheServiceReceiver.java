/*
 * Receives broadcasts but ignores every intent, because onReceive is empty; this class never
 * assigns its activity field.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver for the AudioCacheService.
 */
public class Radio72168$AudioCacheServiceReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }

    Radio72168 activity;
}
