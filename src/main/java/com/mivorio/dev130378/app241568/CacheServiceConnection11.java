/*
 * Links a Radio72157 screen to the audio cache service. On connect it stores the service, sets
 * started and asks the service to load the screen's cache file; on disconnect it clears started
 * and the screen's cache state.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
	final Radio72157 radio;

	CacheServiceConnection11(Radio72157 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// Both casts assume the bound binder is a ServiceBinder wrapping an AudioCacheService,
		// otherwise ClassCastException is thrown here.
		AudioCacheService audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		this.radio.audioCacheService = audioCacheService;
		this.radio.started = true;
		this.radio.audioCacheService.requestLoad("Radio72157_cache.dat");
		this.radio.getRepeatModeValue();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.radio.started = false;
		this.radio.clearCacheState();
		this.radio.getRepeatModeValue();
	}
}
