/*
 * Mutable builder for AudioItem whose fields default to empty strings, the URI source type and
 * zero duration; build() passes the builder itself to AudioItem's constructor.
 */
package com.mivorio.dev130378.app241568;

public final class AudioItemBuilder {
		
	String title = "";
	String url = "";
	String artist = "";
	SourceType sourceType = SourceType.URI;
	String album = "";
	String artwork = "";
	String path = "";
	int duration = 0;
	String description = "";
	String year = "";
	String songName = "";
	
	public AudioItemBuilder() {
		super();
	}
	
	/**
	 * Copies every field of o, so o must not be null or a NullPointerException is thrown.
	 */
	public AudioItemBuilder(AudioItem o) {
		super();
		this.title = o.title;
		this.url = o.url;
		this.artist = o.artist;
		this.sourceType = o.sourceType;
		this.album = o.album;
		this.artwork = o.artwork;
		this.path = o.path;
		this.duration = o.duration;
		this.description = o.description;
		this.year = o.year;
		this.songName = o.songName;
	}
		
	public final AudioItem build() {
		return new AudioItem(this, (byte) 0);
	}

}
