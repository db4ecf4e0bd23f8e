/*
 * Updates the playback position on the radio screen and keeps itself going. Each run reads the
 * service position and updates the seek bar, when there is one, and the time text. While the
 * service is playing it posts radio.progressRunnable again after 1000 ms; without a service it
 * does nothing.
 */
package com.mivorio.dev130378.app241568;

final class ProgressUpdateRunnable implements Runnable {
    final Radio20176 radio;

    ProgressUpdateRunnable(final Radio20176 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            boolean isPlaying;
            int position;
            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getPosition();
                // A position of -1 shows "0:00" as the time, but the seek bar is still given -1.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio20176.updateTimeText(this.radio, Radio20176.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio20176.updateTimeText(this.radio, "0:00");
                }
                isPlaying = this.radio.audioService.isPlaying();
                if (isPlaying) {
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000);
                }
            } else {
                // Without a seek bar the repost goes through timeCurrentView, so that view must
                // exist while playback runs.
                position = this.radio.audioService.getPosition();
                if (position != -1) {
                    Radio20176.updateTimeText(this.radio, Radio20176.formatTime(position));
                } else {
                    Radio20176.updateTimeText(this.radio, "0:00");
                }
                isPlaying = this.radio.audioService.isPlaying();
                if (isPlaying) {
                    this.radio.timeCurrentView.postDelayed(this.radio.progressRunnable, 1000);
                }
            }
        }
    }
}
