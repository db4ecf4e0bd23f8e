/*
 * Refreshes the position display from the audio service and reposts positionUpdater after 1000 ms
 * while playback runs. It does nothing when no service is set.
 */
package com.mivorio.dev130378.app241568;

final class ProgressUpdater22 implements Runnable {
    final Radio72164 radio;

    ProgressUpdater22(Radio72164 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 is handled apart: the bar still gets -1 and the label reads
                // 0:00; any other value is formatted by TimeFormatter.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                // Reposting only while playing ends the one-second loop once playback pauses or
                // stops, so a new post is needed to restart it.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar only the label is updated, and the repost is scheduled on
                // currentTimeView instead.
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
        }
    }
}
