/*
 * Connects the radio screen to the audio cache service. On connect it stores the service, marks it
 * bound and asks it to load "Radio20176_cache.dat"; on disconnect it clears the bound flag and the
 * radio's cache map.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Radio20176 radio;

    CacheServiceConnection4(final Radio20176 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(@SuppressWarnings("unused") ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, and audioCacheService is assigned before requestLoad
        // is called through it.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestLoad("Radio20176_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(@SuppressWarnings("unused") ComponentName name) {
        this.radio.cacheServiceBound = false;
        Radio20176.clearCacheMap(this.radio);
    }
}
