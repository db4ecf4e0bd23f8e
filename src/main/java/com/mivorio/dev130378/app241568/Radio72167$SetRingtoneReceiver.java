/*
 * Receives result broadcasts from SetRingtoneService for the radio activity; both the success
 * action and the error action fall into empty branches, so neither changes anything or shows
 * anything.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72167$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio72167 radio;

	public Radio72167$SetRingtoneReceiver(final Radio72167 activity) {
		radio = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// Neither broadcast leads to any visible feedback.
		if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
