/*
 * Shows the audio service's current position as the time, and on the seek bar when there is one.
 * While the service is playing it reposts radio.positionUpdater one second later, so the display
 * keeps updating.
 */
package com.mivorio.dev130378.app241568;

final class RadioProgressTask implements Runnable {
	final Radio72167 radio;

	RadioProgressTask(final Radio72167 caller) {
		this.radio = caller;
	}

	@Override
	public final void run() {
		if(radio.audioService != null) {
			String time;
			int duration;
			if(radio.seekBar != null) {
				duration = radio.audioService.getPosition();
				// A position of -1 shows 0:00 as the time, while the seek bar is still given -1.
				if(duration != -1) {
					radio.seekBar.setProgress(duration);
					time = TimeFormatter.format(duration);
					radio.setCurrentTime(time);
				} else {
					radio.seekBar.setProgress(duration);
					radio.setCurrentTime("0:00");
				}

				if(radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
				}
			} else {
				// With no seek bar, the UI is readied first and the repost goes through
				// timeCurrentView instead.
				radio.ensureUiReady();
				duration = radio.audioService.getPosition();
				if(duration != -1) {
					time = TimeFormatter.format(duration);
					radio.setCurrentTime(time);
				} else {
					radio.setCurrentTime("0:00");
				}

				if(radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
				}
			}
		}

	}
}
