/*
 * Copies the audio service's playback position into Radio72162's seek bar, if there is one, and
 * its current-time text. While the service is playing, it schedules radio.positionUpdater again
 * one second later, so the updates end once playback stops.
 */
package com.mivorio.dev130378.app241568;

final class ProgressUpdateRunnable6 implements Runnable {
    final Radio72162 radio;

    ProgressUpdateRunnable6(Radio72162 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int i = radio.audioService.getPosition();
                // A position of -1 shows as 0:00, but the seek bar still receives -1 as its
                // progress.
                if (i != -1) {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTime(TimeFormatter.format(i));
                } else {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTime("0:00");
                }
                // The next update is posted through the seek bar here; without a seek bar, the
                // time view is used instead.
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else {
                int j = radio.audioService.getPosition();
                if (j != -1)
                    radio.setCurrentTime(TimeFormatter.format(j));
                else
                    radio.setCurrentTime("0:00");
                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
