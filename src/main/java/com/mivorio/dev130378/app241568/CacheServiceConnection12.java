/*
 * Tracks Radio72159's binding to the cache service: connecting stores the service, sets
 * serviceAttached and requests a load of the named data file; disconnecting clears the flag and
 * drops cacheMap.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
	
	final Radio72159 radio;
	
	CacheServiceConnection12(Radio72159 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.serviceAttached = true;
        // The load is requested on every connect, so each rebind loads the same file again.
        radio.cacheService.requestLoad("Radio72159_cache.dat");
    }
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceAttached = false;
		radio.cacheMap = null;
	}

}
