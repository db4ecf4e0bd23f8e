/*
 * Tracks the link to the audio cache service for this screen. On connect it stores the service,
 * sets bindingsActive and asks the service to load the screen's own cache file. On disconnect it
 * clears the flag and drops cacheMap.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection {
    final Radio72163 radio;

    CacheServiceConnection14(Radio72163 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.bindingsActive = true;
        this.radio.audioCacheService.requestLoad("Radio72163_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.bindingsActive = false;
        this.radio.cacheMap = null;
    }
}
