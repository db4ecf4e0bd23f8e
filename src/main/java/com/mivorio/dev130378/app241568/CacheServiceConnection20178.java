/*
 * Connects Radio20178 to the cache service, storing the service and a bound flag on the activity
 * and requesting the station's own cache file; a lost connection resets the flag and nulls the
 * cache map.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Radio20178 and starts loading its saved data.
 */
final class CacheServiceConnection20178
implements ServiceConnection {
    final Radio20178 radio;

    CacheServiceConnection20178(Radio20178 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.radio.cacheServiceBound = true;
        // The file name is fixed per station, so each Radio activity asks only for its own cache.
        this.radio.audioCacheService.requestLoad("Radio20178_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.cacheServiceBound = false;
        this.radio.cacheMap = null;
    }
}
