/*
 * Holds six tag strings in package-private fields that TrackInfo's constructor reads directly.
 * Each setter returns the builder for chaining. A builder with nothing set yields all-null tags,
 * which is how TrackInfo.EMPTY is made, and every build call makes a new TrackInfo.
 */
package com.mivorio.dev130378.app241568;

/** Builds a TrackInfo; each setter takes the retriever's value (null when the tag is absent). */
public final class TrackInfoBuilder {

	String title;
	String artist;
	String album;
	String year;
	String duration;
	String genre;

	public TrackInfoBuilder setTitle(String value) {
		title = value;
		return this;
	}

	public TrackInfoBuilder setArtist(String value) {
		artist = value;
		return this;
	}

	public TrackInfoBuilder setAlbum(String value) {
		album = value;
		return this;
	}

	public TrackInfoBuilder setYear(String value) {
		year = value;
		return this;
	}

	public TrackInfoBuilder setDuration(String value) {
		duration = value;
		return this;
	}

	public TrackInfoBuilder setGenre(String value) {
		genre = value;
		return this;
	}

	public TrackInfo build() {
		return new TrackInfo(this);
	}
}
