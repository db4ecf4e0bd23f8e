/*
 * Polls the audio service's position for Radio20172, updating the seek bar when one exists and the
 * time label either way. It reposts itself after 1000 ms only while the service reports playing,
 * so stopping or pausing ends the loop. Nothing happens without a service.
 */
package com.mivorio.dev130378.app241568;

final class ProgressUpdater2 implements Runnable 
{
	final Radio20172 radio;
	
	ProgressUpdater2(Radio20172 radio)
	{
		this.radio = radio;
	}
	
	public final void run() 
	{
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				int pos = radio.audioService.getPosition();
				
				// Example: -1 becomes 0:00 on the label while the seek bar is set to -1; other
				// values go through TimeFormatter.
				if (pos != -1)
				{
					radio.seekBar.setProgress(pos);
				
					String progress = TimeFormatter.format(pos);
					radio.setTimeText(progress);
				}
				else
				{
					radio.seekBar.setProgress(pos);
					radio.setTimeText("0:00");
				}
				
				if (radio.audioService.isPlaying())
				{
					radio.seekBar.postDelayed(radio.timeUpdater, 1000);
				}
			}
			else
			{
				
				int pos = radio.audioService.getPosition();
				
				if (pos != -1)
				{
					String progress = TimeFormatter.format(pos);
					radio.setTimeText(progress);
				}
				else
				{
					radio.setTimeText("0:00");
				}
				
				if (radio.audioService.isPlaying())
				{
					// The seek-bar-less path posts through timeCurrentView, which must be non-null
					// here.
					radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000);
				}
			}
		}
	}
}
