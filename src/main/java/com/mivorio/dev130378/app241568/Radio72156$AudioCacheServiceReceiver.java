/*
 * Broadcast receiver type that holds a package-visible reference to the Radio72156 activity it
 * reports to.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the AudioCacheService.
 */
public class Radio72156$AudioCacheServiceReceiver extends
		BroadcastReceiver {
	Radio72156 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
