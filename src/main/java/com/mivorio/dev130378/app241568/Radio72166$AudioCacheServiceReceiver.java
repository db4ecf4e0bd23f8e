package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache service status
 */
public class Radio72166$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Has no constructor and is never registered here.
	 */
	Radio72166 radio;

	/**
	 * Cache broadcasts are ignored.
	 */
	@Override public void onReceive(Context context, Intent intent) {
		// Cache status is not shown in this activity
	}
}
