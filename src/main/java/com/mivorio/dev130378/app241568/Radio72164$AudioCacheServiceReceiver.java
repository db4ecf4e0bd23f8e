/*
 * A broadcast receiver that holds a reference to the activity but does nothing with any intent it
 * receives.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72164$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio72164 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
