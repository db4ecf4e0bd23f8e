package com.mivorio.dev130378.app241568;

/**
 * The seven fields of a Shoutcast server's /7.html status page (read by MetadataFetchTask), plus the
 * stream url they were read for (getLink). A missing result is the shared instance empty(): callers
 * test it by identity, "md != StreamMetadata.empty()".
 */
public final class StreamMetadata {

	/**
	 * Zero counts and empty strings spare callers null checks; identity, not equality, marks a
	 * missing result, since a real page may hold equal values.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "", "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;
	private final String link;

	/**
	 * Package-private: instances come from the fetch task or empty().
	 */
	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle, String link) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
		this.link = link;
	}

	public static StreamMetadata empty() {
		return EMPTY;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	/** The stream status: 0 when the server has no source (offline), 1 when it is on air. */
	public int getStatus() {
		// Test for 1 rather than nonzero when deciding whether a stream is on air.
		return status;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	/** The song now playing, never null ("" when the server has none). */
	public String getSongTitle() {
		return songTitle;
	}

	/** The stream url whose status page this is ("" for empty()). */
	public String getLink() {
		return link;
	}
}
