/*
 * Takes the cache service binding for Radio72155. On connect it stores the service, sets
 * playRequested and asks the service to load the cache file named for that screen. On disconnect
 * it clears playRequested and drops cacheMap.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheBindingConnection implements ServiceConnection
{
    final Radio72155 owner;
    
    CacheBindingConnection(Radio72155 radio)
    {
        owner = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder; any other binder makes this cast throw
        // ClassCastException.
        owner.mCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        owner.playRequested = true;
        owner.mCacheService.requestLoad("Radio72155_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.playRequested = false;
        owner.cacheMap = null;
    }
}
