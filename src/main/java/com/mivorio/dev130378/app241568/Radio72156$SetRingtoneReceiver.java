/*
 * Broadcast receiver created in Radio72156.onStart with the activity as its client; onReceive
 * sorts incoming intents by action into the ringtone-set case and the error case.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results from the SetRingtoneService.
 */
public class Radio72156$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio72156 radio;

	public Radio72156$SetRingtoneReceiver(Radio72156 client) {
		radio = client;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;

		action = intent.getAction();

		if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
