/*
 * Receives ringtone service broadcasts for the activity. The action is compared with the
 * RINGTONE_SET and ERROR names, and neither outcome changes the activity or shows anything.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20183$SetRingtoneReceiver extends BroadcastReceiver {
   final Radio20183 activity;

   public Radio20183$SetRingtoneReceiver(Radio20183 radio) {
      this.activity = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(!"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action);
      }
   }
}
