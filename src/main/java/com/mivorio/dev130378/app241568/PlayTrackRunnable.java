/*
 * Wraps a playTrack call on AudioService for a fixed path, so the call can be queued and run later
 * as a Runnable.
 */
package com.mivorio.dev130378.app241568;

final class PlayTrackRunnable implements Runnable {

	final AudioService service;
	final String path;
	
	PlayTrackRunnable(AudioService audioService, String track) {
		super();
		service = audioService;
		path = track;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		service.playTrack(this.path);
	}

}
