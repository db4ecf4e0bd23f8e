package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles AudioCacheService connection and disconnection.
 */
final class CacheServiceConnection15 implements ServiceConnection {

    // Parent activity whose state is managed through this connection
    final Radio72165 radio;

    CacheServiceConnection15(Radio72165 radio) {
        this.radio = radio;
    }

    @Override public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cache service must be stored before requestLoad is called on it.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).a();
        radio.bound = true;
        // Requests loading of the cache data file
        radio.audioCacheService.requestLoad("Radio72165_cache.dat");
    }

    @Override public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared first, so the disconnect handler already sees the service as
        // unbound.
        radio.bound = false;
        Radio72165.handleCacheDisconnect(radio);
    }
}
