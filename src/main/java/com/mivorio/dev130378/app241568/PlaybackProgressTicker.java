/*
 * Copies the player service's position into Radio72155's seek bar and time text. While the service
 * is playing, it reposts owner.mPositionUpdater one second later, so one run starts a chain that
 * ends when playback stops or mService is null. The repost goes through seekBar when present,
 * otherwise through mCurrentTimeView.
 */
package com.mivorio.dev130378.app241568;

final class PlaybackProgressTicker
    implements Runnable
{

    PlaybackProgressTicker(Radio72155 radio72155)
    {
        owner = radio72155;
    }

    @Override
    public final void run()
    {
        if (owner.mService != null)
        {
            int i;
            if (owner.seekBar != null)
            {
                // A position of -1 shows 0:00 instead of a formatted time, but the seek bar still
                // receives -1 as its progress.
                if ((i = owner.mService.getPosition()) != -1)
                {
                    owner.seekBar.setProgress(i);
                    owner.setTimeText(TimeFormatter.format(i));
                } else
                {
                    owner.seekBar.setProgress(i);
                    owner.setTimeText("0:00");
                }
                if (owner.mService.isPlaying())
                {
                    owner.seekBar.postDelayed(owner.mPositionUpdater, 1000L);
                }
            } else
            {
                // Without a seek bar only the text changes. mCurrentTimeView must be non-null here
                // because the repost below goes through it.
                if ((i = owner.mService.getPosition()) != -1)
                {
                    owner.setTimeText(TimeFormatter.format(i));
                } else
                {
                    owner.setTimeText("0:00");
                }
                if (owner.mService.isPlaying())
                {
                    owner.mCurrentTimeView.postDelayed(owner.mPositionUpdater, 1000L);
                    return;
                }
            }
        }
    }

    final Radio72155 owner;
}
