/*
 * Broadcast receiver that holds a Radio20170 reference in activity; its onReceive takes no action
 * on delivery.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20170$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio20170 activity;

	@Override public void onReceive(Context context, Intent intent) {
	}
}
