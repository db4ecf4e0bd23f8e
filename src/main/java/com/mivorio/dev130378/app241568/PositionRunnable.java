package com.mivorio.dev130378.app241568;

/**
 * Updates Radio20169's seek bar and time label from the service position, each second while
 * playing.
 */
final class PositionRunnable implements Runnable
{
	final Radio20169 radio;

	PositionRunnable(Radio20169 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.audioService != null)
		{
			// The same value feeds the seek bar and the label, so both agree.
			int pos = radio.audioService.getPosition();
			if (radio.seekBar != null)
			{
				radio.seekBar.setProgress(pos);
			}
			// A position of -1 is shown as "0:00".
			radio.setCurrentTime(pos != -1 ? TimeFormatter.format(pos) : "0:00");
			if (radio.audioService.isPlaying() && radio.currentTimeView != null)
			{
				// It reposts itself only while playing, so the updates stop on pause or stop and
				// need a new post to resume.
				radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
			}
		}
	}
}
