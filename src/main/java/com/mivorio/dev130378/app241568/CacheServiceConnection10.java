/*
 * Binds to AudioCacheService. On connect it stores the service, sets cacheServiceBound and asks it
 * to load Radio72156_cache.dat; on disconnect it clears the bound flag and drops cacheMap.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10
        implements ServiceConnection
{
    CacheServiceConnection10(Radio72156 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.requestLoad("Radio72156_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        radio.cacheServiceBound = false;
        radio.cacheMap = null;
    }

    final Radio72156 radio;
}
