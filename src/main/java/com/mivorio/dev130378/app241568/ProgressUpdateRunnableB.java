/*
 * Progress tick for Radio72158 that writes the service position to the seek bar and, formatted
 * with TimeFormatter.format, to the time text. It reposts positionUpdater every 1000 ms while
 * playing and does nothing without a service.
 */
package com.mivorio.dev130378.app241568;

final class ProgressUpdateRunnableB implements Runnable {
	final Radio72158 radio;

	ProgressUpdateRunnableB(Radio72158 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if(this.radio.audioService != null) {
			if(this.radio.seekBar != null) {
				int position = this.radio.audioService.getPosition();
				// Position -1 goes to the seek bar unchanged and is shown as 0:00.
				if(position != -1) {
					this.radio.seekBar.setProgress(position);
					this.radio.setTimeText(TimeFormatter.format(position));
				} else {
					this.radio.seekBar.setProgress(position);
					this.radio.setTimeText("0:00");
				}

				if(this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
				}
			} else {
				// With no seek bar, only the text updates and the next tick is posted on
				// timeCurrentView.
				int position = this.radio.audioService.getPosition();
				if(position != -1) {
					this.radio.setTimeText(TimeFormatter.format(position));
				} else {
					this.radio.setTimeText("0:00");
				}

				if(this.radio.audioService.isPlaying()) {
					this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
				}
			}
		}
	}
}
