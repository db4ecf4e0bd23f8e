/*
 * For Radio20170, removes dialog 3 and shows a long toast saying track info is unavailable.
 * Pending item and task are left as they are.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class NoItemRunnable2 implements Runnable
{
	final Radio20170 radio;

	NoItemRunnable2(Radio20170 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
