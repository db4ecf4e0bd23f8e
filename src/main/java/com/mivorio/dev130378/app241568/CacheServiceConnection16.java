/*
 * Binds the cache service for the radio screen. On connect it stores the service and asks it to
 * load the cache file; on disconnect it clears the bound flag.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16 implements ServiceConnection {

    private final Radio72168 radio;

    CacheServiceConnection16(Radio72168 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Assumes a ServiceBinder; cacheServiceBound goes true before the load request.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.requestLoad("Radio72168_cache.dat");

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        radio.cacheServiceBound = false;
        // Dropping cacheMap leaves the screen with no cached entries while unbound.
        radio.cacheMap = null;

    }
}
