package com.mivorio.dev130378.app241568;

/**
 * Runs an update on the parent service.
 */
final class UpdateRunnable implements Runnable {

	/** Our parent service. */
	final AudioService service;

    /**
     * @param audioService our parent
     */
    UpdateRunnable(AudioService audioService) {
        super();
        service = audioService;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // update runs on the parent service each time this runnable is posted.
        service.update();
    }
}
