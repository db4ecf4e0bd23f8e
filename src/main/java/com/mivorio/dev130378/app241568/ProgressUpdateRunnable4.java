/*
 * Shows the playback position once per run and reposts itself after 1000 ms while the service is
 * playing. With a seek bar it sets bar progress and time text and posts on the bar; without one it
 * sets only the text and posts on the current-time view. A position of -1 shows 0:00.
 */
package com.mivorio.dev130378.app241568;

final class ProgressUpdateRunnable4 implements Runnable {
    final Radio20184 radio;

    ProgressUpdateRunnable4(Radio20184 radio20184) {
        this.radio = radio20184;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                // Once playback stops the chain ends, and positionUpdater must be posted again to
                // resume updates.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                    return;
                }
                return;
            }
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setTimeText(TimeFormatter.format(position));
            } else {
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
            }
        }
    }
}
