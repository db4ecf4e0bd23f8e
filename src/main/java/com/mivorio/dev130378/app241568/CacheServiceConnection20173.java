/*
 * Stores the bound cache service on the radio, marks the list refreshed and asks the service to
 * load its cache file. On disconnect it clears listRefreshed and the radio's cacheMap.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20173 implements ServiceConnection {
    final Radio20173 radio;

    CacheServiceConnection20173(Radio20173 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other type
        // throws ClassCastException.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.listRefreshed = true;
        radio.cacheService.requestLoad("Radio20173_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.listRefreshed = false;
        // On disconnect the info loader is dropped so it no longer runs against a lost service.
        radio.cacheMap = null;
    }

}
