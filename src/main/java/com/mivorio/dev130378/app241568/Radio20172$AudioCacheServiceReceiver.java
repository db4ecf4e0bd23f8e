/*
 * Broadcast receiver holding a Radio20172 reference; its onReceive does nothing with any broadcast
 * it gets.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20172$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio20172 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
