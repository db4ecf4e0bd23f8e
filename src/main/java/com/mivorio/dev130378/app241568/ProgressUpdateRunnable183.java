/*
 * Each run reads the bound service's position into the seek bar and the current-time label. It
 * re-posts Radio20183's progressUpdater on the time view one second later only while the service
 * is playing, so the loop stops by itself when playback stops.
 */
package com.mivorio.dev130378.app241568;

/**
 * Updates Radio20183's seek bar and time label from the service position, each second while
 * playing.
 */
final class ProgressUpdateRunnable183 implements Runnable {
    final Radio20183 radio;

    ProgressUpdateRunnable183(Radio20183 radio20183) {
        this.radio = radio20183;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.radio.audioService != null) {
            int position = this.radio.audioService.getPosition();
            if (this.radio.seekBar != null) {
                this.radio.seekBar.setProgress(position);
            }
            // A position of -1 shows as 0:00; any other value goes through TimeFormatter, so 75000
            // ms shows as 1:15.
            this.radio.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (this.radio.audioService.isPlaying() && this.radio.timeCurrentView != null) {
                this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000L);
            }
        }
    }
}
