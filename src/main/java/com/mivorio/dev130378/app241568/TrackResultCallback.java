package com.mivorio.dev130378.app241568;

final class TrackResultCallback
implements TrackInfoListener {
    final Radio20179 radio;
    final AudioItem item;

    TrackResultCallback(Radio20179 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onResult(TrackInfo trackInfo) {
        // Rebuilds the track info: title and image always come from the item, the remaining fields
        // from trackInfo.
        this.radio.removeDialog(3);
        Radio20179.clearTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings, never null.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getImageUrl();
        Radio20179.resetTrackInfoView(this.radio);
        this.radio.showingTrackInfo = true;
        Radio20179.resetTrackInfoFields(this.radio);
        this.radio.showDialog(2);
    }
}
