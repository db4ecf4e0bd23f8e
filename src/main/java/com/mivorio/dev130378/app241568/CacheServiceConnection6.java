/*
 * Binds the Radio20179 activity to an AudioCacheService. It stores the service and requests its
 * cache file on connect, and drops the bound state on disconnect.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6
implements ServiceConnection {
    final Radio20179 radio;

    CacheServiceConnection6(Radio20179 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.cacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.radio.cacheBound = true;
        this.radio.cacheService.requestLoad("Radio20179_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag and the map are cleared; cacheService keeps its last reference.
        this.radio.cacheBound = false;
        this.radio.cacheMap = null;
    }
}
