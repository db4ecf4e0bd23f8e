/*
 * Links Radio20184 to the cache service. Connecting stores the service, marks it bound and asks it
 * to load its state file; disconnecting clears the bound flag and the cache map.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Radio20184 radio;

    CacheServiceConnection8(Radio20184 radio20184) {
        this.radio = radio20184;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Marks the cache service bound and asks the cache service to load its state file.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestLoad("Radio20184_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceBound = false;
        this.radio.cacheMap = null;
    }
}
