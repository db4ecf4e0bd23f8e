/*
 * Shows the current playback position once, then reposts the activity's timeUpdater after 1000 ms
 * while the service is playing. The seek bar, when present, gets the raw position and is used for
 * posting. Otherwise only the time text changes and timeCurrentView does the posting. Without a
 * bound audio service the run does nothing.
 */
package com.mivorio.dev130378.app241568;

final class TimeUpdater161 implements Runnable {
    final Radio72161 radio;

    TimeUpdater161(Radio72161 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int pos = radio.audioService.getPosition();
                // A -1 position is shown as 0:00, but the seek bar is still set to -1 as given.
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText("0:00");
                }
                // When playback is not active, no repost happens and the updates stop.
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
            } else {

                int pos = radio.audioService.getPosition();
                if (pos != -1)
                    radio.setTimeText(TimeFormatter.format(pos));
                else
                    radio.setTimeText("0:00");
                // With no seek bar, timeCurrentView is the view that carries the repeat.
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
            }
        }
    }
}
