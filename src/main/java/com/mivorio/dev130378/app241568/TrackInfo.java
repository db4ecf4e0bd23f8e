package com.mivorio.dev130378.app241568;

/**
 * Tags of a file, a remote file or an asset (built by TrackInfoBuilder in UrlLoadTask and
 * MetadataExtractTask). A tag the file lacks is null. When nothing can be read the tasks deliver the
 * shared instance empty(), which callers test by identity.
 */
public final class TrackInfo {

	/**
	 * Built from an empty builder, so every tag of empty() is null; only identity tells it apart
	 * from a file without tags.
	 */
	private static final TrackInfo EMPTY = new TrackInfoBuilder().build();

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	final String duration;
	final String genre;

	TrackInfo(TrackInfoBuilder builder) {
		title = builder.title;
		artist = builder.artist;
		album = builder.album;
		year = builder.year;
		duration = builder.duration;
		genre = builder.genre;
	}

	public static TrackInfo empty() {
		return EMPTY;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
