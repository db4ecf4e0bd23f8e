package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and starts loading its saved data.
 */
final class CacheConnection implements ServiceConnection
{
	final Radio20170 radio;

	CacheConnection(Radio20170 radio)
	{
    this.radio = radio;
  }

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
    // The binder is taken to be a ServiceBinder.
    radio.audioCacheService = (AudioCacheService) binder.getService();
    // The ready flag is set before the load is requested.
    radio.isReady = true;
    radio.audioCacheService.requestLoad("Radio20170_cache.dat");
  }

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
    // The ready flag is cleared when the connection drops.
    radio.isReady = false;
    // The cached map goes together with the service it came from.
    radio.cacheMap = null;
  }
}
