/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity; both actions
 * are recognized, but neither one changes any state or view.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20173$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio20173 activity;

	public Radio20173$SetRingtoneReceiver(Radio20173 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
