/*
 * Listens for the ringtone service's result actions on behalf of the parent screen; onReceive
 * reads the action and compares it with the two known actions without changing any state.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio72155$SetRingtoneReceiver extends BroadcastReceiver {

   final Radio72155 radio;

   public Radio72155$SetRingtoneReceiver(Radio72155 parent) {
      this.radio = parent;
   }

   public void onReceive(Context context, Intent intent) {
      String str = intent.getAction();
      if(!"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(str)) {
         "com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(str);
      }

   }
}
