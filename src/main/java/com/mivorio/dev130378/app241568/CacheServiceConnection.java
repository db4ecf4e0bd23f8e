/*
 * Connects the activity to the audio cache service. On connect it stores the service, sets the
 * bound flag and asks the service to load its data file. On disconnect it clears the flag and
 * drops cacheMap.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
	final Radio20171 radio;
	
	CacheServiceConnection(Radio20171 radio)
	{
		this.radio = radio;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder service) 
	{
		ServiceBinder binder = (ServiceBinder)service;
		
		radio.cacheService = (AudioCacheService)binder.getService();
		radio.serviceBoundFlag = true;
	    radio.cacheService.requestLoad("Radio20171_cache.dat");
 		
	}

	public final void onServiceDisconnected(ComponentName className)
	{
		radio.serviceBoundFlag = false;
		radio.cacheMap = null;
		
	}
}
