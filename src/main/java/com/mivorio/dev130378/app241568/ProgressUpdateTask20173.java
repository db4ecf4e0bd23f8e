/*
 * Shows the player's position on the seek bar and the time text. It then reposts progressUpdater
 * after 1000 ms while the service is playing, so updates stop once playback does. With no seek
 * bar, only the text changes and the repost goes through timeCurrentView.
 */
package com.mivorio.dev130378.app241568;

final class ProgressUpdateTask20173 implements Runnable {
    final Radio20173 radio;

    ProgressUpdateTask20173(Radio20173 radio) {
        this.radio = radio;
    }

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int offset = radio.audioService.getPosition();
				// A position of -1 is shown as 0:00 instead of being formatted.
				if (offset != -1) {
					radio.seekBar.setProgress(offset);
					radio.setTimeText(TimeFormatter.format(offset));
				} else {
					radio.seekBar.setProgress(offset);
					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying()) {

					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
			} else {
				int pos = radio.audioService.getPosition();
				if (pos != -1) {
					radio.setTimeText(TimeFormatter.format(pos));
				} else {
					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					// In this branch timeCurrentView must be non-null while playing, since it is
					// used without a check.
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}
	}
}
