/*
 * Shows the service's playback position on the seek bar and time text. While the service reports
 * playing, it posts itself again one second later. The loop stops on its own once playback stops,
 * so resuming must post it anew.
 */
package com.mivorio.dev130378.app241568;

final class TimeUpdateRunnable implements Runnable
{
	final Radio20170 radio;

	TimeUpdateRunnable(Radio20170 radio)
	{
    this.radio = radio;
  }

	@Override
	public final void run()
  {
    if (radio.audioService != null)
    {
      if (radio.seekBar != null)
      {
        int pos = radio.audioService.getPosition();
        // A position of -1 is shown as 0:00 rather than being formatted.
        if (pos != -1)
        {
          radio.seekBar.setProgress(pos);
          radio.setTimeText(Radio20170.ticksToTimeString(pos));
        }
        else
        {
          radio.seekBar.setProgress(pos);
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
      }
      else
      {
        int pos = radio.audioService.getPosition();
        if (pos != -1)
        {
          radio.setTimeText(Radio20170.ticksToTimeString(pos));
        }
        else
        {
          radio.setTimeText("0:00");
        }
        // Without a seek bar, the time view hosts the delayed repost instead.
        if (radio.audioService.isPlaying()) radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
      }
    }
  }
}
