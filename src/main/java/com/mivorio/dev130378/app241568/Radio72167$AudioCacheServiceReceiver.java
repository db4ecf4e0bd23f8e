/*
 * Broadcast receiver that holds a reference to the radio activity but ignores every intent, since
 * its onReceive body is empty.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72167$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio72167 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are not acted upon.
	}
	        
}
