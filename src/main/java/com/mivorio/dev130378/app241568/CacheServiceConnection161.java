/*
 * Tracks the audio cache service binding. On connect it stores the service, sets bound and
 * requests this activity's cache file. On disconnect it clears bound and cacheMap. Both paths end
 * by calling getPlaylistMode so the mode reflects the new binding.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection161 implements ServiceConnection {

    final Radio72161 radio;

    CacheServiceConnection161(Radio72161 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        radio.bound = true;
        radio.audioCacheService.requestLoad("Radio72161_cache.dat");

        radio.getPlaylistMode();
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.bound = false;
        // The map is cleared on disconnect so stale cache data is not kept after the service goes
        // away.
        radio.cacheMap = null;

        radio.getPlaylistMode();
    }
}
