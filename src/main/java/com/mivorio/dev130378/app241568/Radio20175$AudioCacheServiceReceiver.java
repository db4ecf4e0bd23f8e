package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20175$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio20175 cacheReceiverActivity;

	/**
	 * This receiver ignores every cache broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling on this screen.
	}
}
