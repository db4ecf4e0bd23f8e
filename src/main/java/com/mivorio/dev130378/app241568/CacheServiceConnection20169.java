/*
 * Connects Radio20169 to the cache service; the connected callback stores the service, sets the
 * bound flag and asks for this station's cache file, and the disconnected callback clears the flag
 * and the activity's cache map.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Radio20169 and starts loading its saved data.
 */
final class CacheServiceConnection20169 implements ServiceConnection
{
	final Radio20169 radio;

	CacheServiceConnection20169(Radio20169 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
		radio.audioCacheService = (AudioCacheService) binder.getService();
		radio.cacheServiceBound = true;
		// Must follow the assignment above, since it calls through the field just set.
		radio.audioCacheService.requestLoad("Radio20169_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.cacheServiceBound = false;
		radio.cacheMap = null;
	}
}
