/*
 * Runnable that copies the playback service's position to the Radio20174 seek bar and time text.
 * While the service is playing, it posts progressRunnable again one second later; once playback
 * stops, the chain ends.
 */
package com.mivorio.dev130378.app241568;

final class ProgressUpdater3 implements Runnable {
	
	final Radio20174 radio;

	ProgressUpdater3(Radio20174 activity) {
		radio = activity;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int i = radio.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the text shows 0:00 instead of
				// a formatted time.
				if (i != -1) {
					radio.seekBar.setProgress(i);
					radio.setTimeText(TimeFormatter.format(i));
				} else {
					radio.seekBar.setProgress(i);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
				}
			} else {
				// With no seek bar, only the text is updated, and the repost goes through
				// currentTimeView.
				int i = radio.audioService.getPosition();
				if (i != -1) {
					radio.setTimeText(TimeFormatter.format(i));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.progressRunnable,
							1000L);
				}
			}
		}
	}
}
