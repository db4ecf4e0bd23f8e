package com.mivorio.dev130378.app241568;

/**
 * A running track-info task (MetadataFetchTask, UrlLoadTask, MetadataExtractTask), as the activities
 * hold it to cancel it; AsyncTask.cancel implements it.
 */
public interface LoadTask {

	/**
	 * Same signature as AsyncTask.cancel, so an AsyncTask subclass implements it with no extra
	 * code.
	 */
	boolean cancel(boolean mayInterruptIfRunning);
}
