/*
 * Links Radio20183 to the cache service: on connect it stores the service on the activity, marks
 * it bound and requests this station's cache file; on disconnect it clears the flag and drops the
 * activity's cache map.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Radio20183 and asks it to load the station's cache file.
 */
final class CacheServiceConnection183 implements ServiceConnection {
    final Radio20183 radio;

    CacheServiceConnection183(Radio20183 radio20183) {
        this.radio = radio20183;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Any binder other than a ServiceBinder fails this cast with a ClassCastException.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestLoad("Radio20183_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceBound = false;
        this.radio.cacheMap = null;
    }
}
