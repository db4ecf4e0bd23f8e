package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService results. Both the success and the error broadcasts
 * are received and ignored.
 */
public class Radio72158$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio72158 radio;
	
	public Radio72158$SetRingtoneReceiver(Radio72158 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to report when the sound was set.
		} else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not reported here.
		}
	}

}
