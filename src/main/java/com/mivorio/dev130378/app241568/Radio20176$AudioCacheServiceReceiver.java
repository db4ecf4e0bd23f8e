/*
 * A broadcast receiver that ignores every intent it receives; it only carries a field for the list
 * activity.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20176$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio20176 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
