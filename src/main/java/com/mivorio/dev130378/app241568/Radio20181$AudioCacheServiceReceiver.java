package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds no activity reference at registration and ignores every broadcast.
 */
public class Radio20181$AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio20181 activity;

   @Override
   public void onReceive(Context aContext, Intent aIntent) {
      // Cache broadcasts need no handling in this screen
   }
}
