/*
 * Wraps a prepareTrack call on AudioService for a fixed path, so the call can be queued and run
 * later as a Runnable.
 */
package com.mivorio.dev130378.app241568;

final class PrepareTrackRunnable implements Runnable {

	final AudioService service;
	final String path;
    
	PrepareTrackRunnable(AudioService audioService, String string) {
		super();
		this.service = audioService;
		path = string;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		service.prepareTrack(this.path);
    }

}
