/*
 * Updates the Radio20179 time text, and the seek bar when one exists, from the service position.
 * While playback continues it schedules progressUpdater again after 1000 ms.
 */
package com.mivorio.dev130378.app241568;

final class ProgressUpdateRunnable2
implements Runnable {
    final Radio20179 radio;

    ProgressUpdateRunnable2(Radio20179 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int n = this.radio.audioService.getPosition();
                // A position of -1 shows 0:00, but the seek bar still receives -1 as its progress.
                if (n != -1) {
                    this.radio.seekBar.setProgress(n);
                    this.radio.setTimeText(TimeFormatter.format(n));
                } else {
                    this.radio.seekBar.setProgress(n);
                    this.radio.setTimeText("0:00");
                }
                // The updater is posted again only while playing, so the repeats stop once
                // playback stops.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar the next update is posted through timeCurrentView instead.
                int n = this.radio.audioService.getPosition();
                if (n != -1) {
                    this.radio.setTimeText(TimeFormatter.format(n));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
        }
    }
}
