/*
 * Removes dialog 3 on Radio20171 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable
{
	final Radio20171 radio;
	
	ShowTrackInfoErrorRunnable(Radio20171 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
