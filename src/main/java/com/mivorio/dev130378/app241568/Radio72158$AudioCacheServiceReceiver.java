/*
 * Accepts broadcasts on behalf of a Radio72158 screen and does nothing with them, since onReceive
 * is empty.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72158$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio72158 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
