/*
 * Broadcast receiver that holds a reference to the Radio72153 activity; receiving a broadcast
 * changes no state.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72153$AudioCacheServiceReceiver extends BroadcastReceiver {
 
	Radio72153 activity;
 
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
