package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles connection and disconnection of the cache service.
 *
 * <ul>
 *   <li>On connect: requests loading of the cache data file</li>
 *   <li>On disconnect: calls {@link Radio72166#handleCacheDisconnect(Radio72166)}</li>
 * </ul>
 */
final class CacheServiceConnectionAlt implements ServiceConnection {

    private final Radio72166 radio;

    CacheServiceConnectionAlt(Radio72166 radio) {
        this.radio = radio;
    }

    @Override public void onServiceConnected(ComponentName name, IBinder binder) {
        // The service is assigned before requestLoad uses it.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheServiceBound = true;
        // Requests loading of the cache data file
        radio.audioCacheService.requestLoad("Radio72166_cache.dat");
    }

    @Override public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared first, so the handler sees the service as unbound.
        radio.cacheServiceBound = false;
        radio.cacheMap = null;
    }
}
