/*
 * Handles binding to the audio cache service. On connect it keeps the service, marks it bound,
 * asks it to load this activity's own cache file and refreshes playlist mode. On disconnect it
 * clears the bound flag and drops the cache map before refreshing again.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection160 implements ServiceConnection {

    final Radio72160 radio;

    CacheServiceConnection160(Radio72160 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        radio.cacheBound = true;
        radio.cacheService.requestLoad("Radio72160_cache.dat");

        // Playlist mode is refreshed only after the load request has been issued.
        radio.getPlaylistMode();
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.cacheMap = null;

        radio.getPlaylistMode();
    }
}
