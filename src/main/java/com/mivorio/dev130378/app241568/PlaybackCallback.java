package com.mivorio.dev130378.app241568;

/**
 * Receives the result of a MetadataFetchTask (a live stream's Shoutcast status), on the main thread.
 * On a failure onError comes first, then onMetadata(StreamMetadata.empty()); a cancelled task calls
 * neither.
 */
public interface PlaybackCallback {

	/**
	 * Never given null: after a failure it gets StreamMetadata.empty().
	 */
	void onMetadata(StreamMetadata metadata);

	/**
	 * @param url the url the task was executed with
	 * @param errorCode -1: the status page can't be read (no connection, HTTP error); -3: the page is
	 *            not a status page
	 */
	void onError(String url, int errorCode);
}
