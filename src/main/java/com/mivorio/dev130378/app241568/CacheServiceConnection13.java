/*
 * Connects Radio72162 to the audio cache service. On connect it stores the service, marks it bound
 * and asks it to load the activity's cache file. On disconnect it clears the bound flag and the
 * cache map.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
    final Radio72162 radio;

    CacheServiceConnection13(Radio72162 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.requestLoad("Radio72162_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // audioCacheService keeps its last reference here; only the flag and cacheMap are reset.
        radio.cacheServiceBound = false;
        radio.cacheMap = null;
    }
}
