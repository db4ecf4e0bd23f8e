/*
 * Takes the cache service binding for Radio72154. On connect it stores the service, sets
 * serviceReady, asks the service to load that screen's cache file, then calls
 * Radio72154.access$4600. On disconnect it clears serviceReady, calls access$7500 with the owner,
 * then calls access$4600.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection
{
    final Radio72154 owner;
    
    CacheServiceConnection9(Radio72154 radio)
    {
        owner = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Assumes the binder is a ServiceBinder, or the cast throws ClassCastException before any
        // state is set.
        owner.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        owner.serviceReady = true;
        owner.cacheService.requestLoad("Radio72154_cache.dat");
        Radio72154.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.serviceReady = false;
        Radio72154.access$7500(owner);
        Radio72154.access$4600();
    }
}
