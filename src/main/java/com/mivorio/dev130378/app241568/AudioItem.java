package com.mivorio.dev130378.app241568;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Built with AudioItemBuilder; Parcelable (CREATOR is AudioItemCreator) so
 * it travels in intents to AudioService and SetRingtoneService.
 */
public final class AudioItem implements Parcelable {

    /**
     * Android looks up a Parcelable's creator by this exact field name, so it must stay public,
     * static and called CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * One shared instance built from an empty builder; empty() always returns this same object.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    String title;
    String url;
    String artist;
    SourceType sourceType;
    String album;
    String artwork;
    String path;
    int duration;
    String description;
    String year;
    String songName;

    /**
     * The byte argument is never read.
     */
    AudioItem(AudioItemBuilder builder, byte unused) {
        title = builder.title;
        url = builder.url;
        artist = builder.artist;
        sourceType = builder.sourceType;
        album = builder.album;
        artwork = builder.artwork;
        path = builder.path;
        duration = builder.duration;
        description = builder.description;
        year = builder.year;
        songName = builder.songName;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering one side without
     * the other puts values in the wrong fields.
     */
    AudioItem(Parcel in, byte unused) {
        title = in.readString();
        url = in.readString();
        artist = in.readString();
        // The type travels as its enum name and comes back through SourceType.parse.
        sourceType = SourceType.parse(in.readString());
        album = in.readString();
        artwork = in.readString();
        path = in.readString();
        duration = in.readInt();
        description = in.readString();
        year = in.readString();
        songName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(url);
        out.writeString(artist);
        // sourceType must be set: name() on a null type throws before anything is written.
        out.writeString(sourceType.name());
        out.writeString(album);
        out.writeString(artwork);
        out.writeString(path);
        out.writeInt(duration);
        out.writeString(description);
        out.writeString(year);
        out.writeString(songName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The shared "no track" item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe: two nulls are the same, a null and an item are not. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        // a == b also covers two nulls and the same instance.
        return a == b || (a != null && a.isSameAs(b));
    }

    /** Items are the same track when their URIs match. */
    public boolean isSameAs(AudioItem other) {
        // This item's url must be set; a null other just compares false.
        return other != null && url.equals(other.url);
    }

    public String getUri() {
        return url;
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

    public String getDescription() {
        return description;
    }

    /** The song now playing on the track, when its metadata gives one. */
    public String getSongName() {
        return songName;
    }

    public SourceType getTrackType() {
        return sourceType;
    }

    /** A file under assets/<playlist folder>/. */
    public boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    /** A remote file that can be downloaded into the cache. */
    public boolean isCacheable() {
        return sourceType == SourceType.URI;
    }

    /** Network tracks (live streams and remote files) add their URI to the share text. */
    public boolean includeUriInShare() {
        return sourceType == SourceType.STREAM || sourceType == SourceType.URI;
    }
}
