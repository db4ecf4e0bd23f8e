package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver used to connect to the SetRingtoneService 
 */
public class Radio72166$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio72166 radio;

	public Radio72166$SetRingtoneReceiver(Radio72166 radio) {
		this.radio = radio;
	}
	
	@Override public void onReceive(Context context, Intent intent) {
		// Handle the status change.
        String action = intent.getAction();

    	// Both results are received but nothing is shown.
    	if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		// Nothing is shown when the sound was set
        } else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {
        	// Errors are not shown here
        }
	}
}
