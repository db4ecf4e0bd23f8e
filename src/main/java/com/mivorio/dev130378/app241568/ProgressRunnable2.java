/*
 * Copies the audio service's playback position into the seek bar and time text, then reposts
 * radio.progressUpdater after 1000 ms while the service is playing. The repost goes through the
 * seek bar, or through the current-time view when there is no seek bar. Without a service nothing
 * happens.
 */
package com.mivorio.dev130378.app241568;

final class ProgressRunnable2 implements Runnable {
    final Radio72159 radio;

    ProgressRunnable2(Radio72159 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if(radio.seekBar != null) {
                int progress = radio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of being formatted.
                if(progress != -1) {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText(TimeFormatter.format(progress));
                }
                else {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText("0:00");
                }
                // Rescheduling only while playing means a pause or stop ends the one-second loop
                // until the updater is posted again.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            }
            else {
        		// Without a seek bar only the time text updates, and currentTimeView carries the
        		// repost, so it must be non-null whenever the service is playing.
        		int progress = radio.audioService.getPosition();
        		if (progress != -1) {
                    radio.setTimeText(TimeFormatter.format(progress));
        		}
        		else {
                    radio.setTimeText("0:00");
        		}
        		if (radio.audioService.isPlaying()) {
        			radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
        		}
            }
        }
    }
}
