/*
 * Receives the two SetRingtoneService result actions that Radio20170 registers it for in onStart,
 * keeping a final reference to the activity; onReceive matches RINGTONE_SET and ERROR but takes no
 * action for either.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20170$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio20170 activity;
    
    public Radio20170$SetRingtoneReceiver(final Radio20170 mainActivity) {
    	activity = mainActivity;
    }
    
	@Override public void onReceive(Context context, Intent intent) {
	    final String action = intent.getAction();
	    if ("com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
	    } else if ("com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action)) {
	    }
	}
};
