/*
 * A BroadcastReceiver subclass that carries a package-visible Radio72160 reference and overrides
 * onReceive.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72160$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio72160 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
