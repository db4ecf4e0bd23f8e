/*
 * Binds Radio20174 to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and asks the service to load the activity's own cache file. On disconnect it
 * clears the flag and drops cacheMap.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
	
	final Radio20174 radio;

	CacheServiceConnection3(Radio20174 activity) {
		radio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		radio.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder)
				.getService());
		radio.cacheServiceBound = true;
		// This call goes through the field set just above, so that assignment must come first.
		radio.audioCacheService.requestLoad("Radio20174_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheServiceBound = false;
		radio.cacheMap = null;
	}
}
