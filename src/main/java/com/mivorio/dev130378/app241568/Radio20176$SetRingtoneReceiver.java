/*
 * Receives the ringtone service's two result broadcasts for the list activity, which registers it
 * in onStart and unregisters it in onStop; both actions are matched but neither changes anything.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20176$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio20176 activity;

	public Radio20176$SetRingtoneReceiver(Radio20176 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Neither result is shown to the user.
		if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {
			
		}
		
	}
}
