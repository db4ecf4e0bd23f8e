/*
 * Broadcast receiver that keeps an activity reference but takes no action on any broadcast it
 * receives.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20173$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio20173 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
