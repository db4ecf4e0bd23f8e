/*
 * Stores the cache service on Radio20172 when it connects and asks it to load the named data file.
 * On disconnect it clears the bound flag and drops the screen's cacheMap.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
	final Radio20172 radio;
	
	CacheServiceConnection2(Radio20172 radio)
	{
		this.radio = radio;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder service) 
	{
		ServiceBinder binder = (ServiceBinder)service;
		
		radio.audioCacheService = (AudioCacheService)binder.getService();
		radio.cacheServiceBound = true;
		// The load is requested only after the service reference and flag are set.
		radio.audioCacheService.requestLoad("Radio20172_cache.dat");
 		
	}

	public final void onServiceDisconnected(ComponentName className)
	{
		radio.cacheServiceBound = false;
		radio.cacheMap = null;
		
	}
}
