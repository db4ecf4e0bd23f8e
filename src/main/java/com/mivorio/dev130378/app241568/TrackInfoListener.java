package com.mivorio.dev130378.app241568;

/**
 * Receives the tags read by UrlLoadTask or MetadataExtractTask, on the main thread
 * (TrackInfo.empty() when none can be read); a cancelled task never calls it.
 */
public interface TrackInfoListener {

	/**
	 * The tasks never pass null, but empty() has every tag null.
	 */
	void onTrackInfo(TrackInfo info);
}
