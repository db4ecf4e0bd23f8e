/*
 * Broadcast receiver whose onReceive has an empty body, so each delivered intent is ignored.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20183$AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio20183 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
   }
}
