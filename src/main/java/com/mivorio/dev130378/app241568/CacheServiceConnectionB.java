/*
 * Links Radio72158 to the audio cache service: connecting stores the service, sets
 * cacheServiceBound and requests the screen's own cache file, while disconnecting clears the flag
 * and sets cacheMap to null.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
	final Radio72158 radio;


	CacheServiceConnectionB(Radio72158 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The casts require a ServiceBinder whose service is an AudioCacheService.
		AudioCacheService audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		this.radio.audioCacheService = audioCacheService;
		this.radio.cacheServiceBound = true;
		this.radio.audioCacheService.requestLoad("Radio72158_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.radio.cacheServiceBound = false;
		this.radio.cacheMap = null;
	}
}
