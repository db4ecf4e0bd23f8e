/*
 * Reads the playing position once per run and reschedules itself through Radio20178's
 * progressUpdater field.
 */
package com.mivorio.dev130378.app241568;

/**
 * Updates Radio20178's seek bar and time label from the service position, each second while
 * playing.
 */
final class ProgressRunnable
implements Runnable {
    final Radio20178 radio;

    ProgressRunnable(Radio20178 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int n = this.radio.audioService.getPosition();
            if (this.radio.seekBar != null) {
                this.radio.seekBar.setProgress(n);
            }
            // A position of -1 shows "0:00".
            this.radio.setTimeText(n != -1 ? TimeFormatter.format(n) : "0:00");
            // The loop ends once playback stops or the label view is gone; progressUpdater must be
            // posted again to restart it.
            if (this.radio.audioService.isPlaying() && this.radio.currentTimeView != null) {
                this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000);
            }
        }
    }
}
