/*
 * Once the cache service binds, stores it on the activity, sets serviceReady and asks it to load
 * this activity's own cache file; on disconnect it clears serviceReady and drops cacheMap.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio72153CacheConnection implements ServiceConnection {
    final Radio72153 radio;

    Radio72153CacheConnection(Radio72153 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.serviceReady = true;
        radio.cacheService.requestLoad("Radio72153_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceReady = false;
        radio.cacheMap = null;
    }
}
