/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable. No track-info fields
 * or pending state are changed.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class NoItemRunnable implements Runnable
{
	final Radio20169 radio;

	NoItemRunnable(Radio20169 radio)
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
