/*
 * Binds the Radio20180 activity to an AudioCacheService. On connect it stores the service, marks
 * it bound and asks it to load the activity's own cache file. On disconnect it clears the bound
 * flag and the cache map.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22
implements ServiceConnection {
    final Radio20180 radio;

    CacheServiceConnection22(Radio20180 radio20180) {
        this.radio = radio20180;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is cast to ServiceBinder, so any other binder type throws ClassCastException
        // here.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestLoad("Radio20180_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Clears cacheServiceBound and cached state; audioCacheService itself is left set.
        this.radio.cacheServiceBound = false;
        this.radio.cacheMap = null;
    }
}
