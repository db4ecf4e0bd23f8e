/*
 * Receives the ringtone service's success and error broadcasts for the radio screen; both actions
 * are matched and neither changes anything on screen.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20175$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio20175 radio;

	public Radio20175$SetRingtoneReceiver(Radio20175 activity) {
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
