/*
 * Copies the audio service's position into Radio72154's seek bar and time text through
 * access$6300, with the time formatted by access$2800. While playing, it reposts owner.timeTicker
 * one second later, so the updates continue until playback stops or audioService is null. The
 * repost uses seekBar when it exists, otherwise timeCurrentView.
 */
package com.mivorio.dev130378.app241568;

final class ProgressTicker2 implements Runnable
{
    final Radio72154 owner;
    
    ProgressTicker2(Radio72154 radio)
    {
        owner = radio;
    }

    @Override
    public final void run()
    {
        if (owner.audioService != null)
        {
            int i;
            if (owner.seekBar != null)
            {
                // A position of -1 sets the seek bar to -1 and the text to 0:00 instead of
                // formatting it.
                if ((i = owner.audioService.getPosition()) != -1)
                {
                    owner.seekBar.setProgress(i);
                    Radio72154.access$6300(owner, Radio72154.access$2800(i));
                } else
                {
                    owner.seekBar.setProgress(i);
                    Radio72154.access$6300(owner, "0:00");
                }
                if (owner.audioService.isPlaying())
                {
                    owner.seekBar.postDelayed(owner.timeTicker, 1000L);
                }
            } else
            {
                // The no-seek-bar path changes only the text. timeCurrentView must be non-null
                // here for the repost below to work.
                Radio72154 radio72154 = owner;
                Radio72154.access$3800();
                if ((i = owner.audioService.getPosition()) != -1)
                {
                    Radio72154.access$6300(owner, Radio72154.access$2800(i));
                } else
                {
                    Radio72154.access$6300(owner, "0:00");
                }
                if (owner.audioService.isPlaying())
                {
                    owner.timeCurrentView.postDelayed(owner.timeTicker, 1000L);
                    return;
                }
            }
        }
    }
}
