/*
 * Connects the radio to the audio cache service. On connect it stores the service, marks it bound
 * and asks it to load the named cache file. On disconnect it clears the bound flag and drops the
 * cached map.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection {
	final Radio72167 radio;

	RadioCacheConnection(final Radio72167 caller) {
		this.radio = caller;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheServiceBound = true;
		radio.audioCacheService.requestLoad("Radio72167_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.cacheServiceBound = false;
		radio.cacheMap = null;
	}
}
