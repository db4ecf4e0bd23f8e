/*
 * Updates the playback position each time it runs. It writes the service's position to the seek
 * bar when there is one, and sets the time text, formatted or 0:00 when the position is -1. While
 * the service is playing it reposts radio.progressUpdater one second later, on the seek bar or
 * else on timeCurrentView, so updates stop once playback stops.
 */
package com.mivorio.dev130378.app241568;

final class ProgressUpdater4
        implements Runnable
{
    final Radio72156 radio;

    ProgressUpdater4(Radio72156 radio) {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.audioService != null) {
            int pos;
            if (radio.seekBar != null) {
                pos = radio.audioService.getPosition();
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                pos = radio.audioService.getPosition();
                if (pos != -1)
                    radio.setTimeText(TimeFormatter.format(pos));
                else
                    radio.setTimeText("0:00");
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
