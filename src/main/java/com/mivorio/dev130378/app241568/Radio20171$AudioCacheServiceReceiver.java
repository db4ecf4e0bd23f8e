/*
 * Broadcast receiver with an activity field and an empty onReceive, so each broadcast it gets is
 * ignored.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20171$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio20171 activity;

   @Override
   public void onReceive(Context context, Intent intent)
   {
   }
}
