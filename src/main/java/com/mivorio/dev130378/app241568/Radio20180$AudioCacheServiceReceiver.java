/*
 * Receives audio-cache broadcasts for the Radio20180 activity and does nothing with them; its
 * activity field is never set or read here.
 */
package com.mivorio.dev130378.app241568;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio20180$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio20180 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Cache broadcasts need no handling here.
  }
}
