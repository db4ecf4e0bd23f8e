/*
 * Receiver for ringtone-service broadcasts, registered by the activity in onStart for RINGTONE_SET
 * and ERROR; its onReceive only compares the action with those names and changes no activity or
 * view state.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20171$SetRingtoneReceiver extends BroadcastReceiver
{
   final Radio20171 activity;

   public Radio20171$SetRingtoneReceiver(Radio20171 radio)
   {
      super();
      this.activity = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      if(!"com.mivorio.dev130378.app241568.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.mivorio.dev130378.app241568.SetRingtoneService.ERROR".equals(action);
      }

   }
}
