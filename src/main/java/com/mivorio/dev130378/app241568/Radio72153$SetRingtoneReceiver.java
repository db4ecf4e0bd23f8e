/*
 * Receiver that Radio72153 registers for SetRingtoneService results; it compares the action with
 * the ringtone-set and error actions, but neither branch changes any state.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72153$SetRingtoneReceiver extends BroadcastReceiver {
final Radio72153 activity;
	
	public Radio72153$SetRingtoneReceiver(Radio72153 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
