/*
 * Receives the ringtone service's success and error broadcasts for the activity. Both branches are
 * empty, so neither broadcast changes anything on screen.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72164$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio72164 activity;
	
	public Radio72164$SetRingtoneReceiver(Radio72164 parentActivity) {
		activity = parentActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		}
		else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}

}
