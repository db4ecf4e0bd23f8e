/*
 * Once the cache service binds, stores it on the activity, marks it bound and asks it to load this
 * activity's own cache file; on disconnect it clears the bound flag and drops cacheMap.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio20185CacheConnection implements ServiceConnection {
    final Radio20185 radio;

    Radio20185CacheConnection(Radio20185 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.requestLoad("Radio20185_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.cacheMap = null;
    }
}
