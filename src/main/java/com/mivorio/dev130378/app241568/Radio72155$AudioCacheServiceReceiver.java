package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72155$AudioCacheServiceReceiver extends BroadcastReceiver {

   Radio72155 radio;

   /**
    * Empty on purpose; registering it has no effect on the screen.
    */
   public void onReceive(Context context, Intent intent) {
      // Cache broadcasts need no update on this screen
   }
}
