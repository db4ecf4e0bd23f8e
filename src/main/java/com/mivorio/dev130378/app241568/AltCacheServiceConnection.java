/*
 * Binds Radio20175 to the audio cache service. On connect it stores the service, sets playerReady
 * and asks the service to load the activity's own cache file. On disconnect it clears playerReady
 * and drops cacheMap.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {

	final Radio20175 radio;

	AltCacheServiceConnection(Radio20175 activity) {
		radio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		radio.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder)
				.getService());
		radio.playerReady = true;
		// This call goes through the field set just above, so that assignment must come first.
		radio.audioCacheService.requestLoad("Radio20175_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.playerReady = false;
		radio.cacheMap = null;
	}
}
