/*
 * Receives the looked-up track info for one item and shows it. It removes dialog 3, clears the
 * pending track, fills the track-info fields, resets the scroll, marks info as shown, clears the
 * metadata task and then shows dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoCallback3 implements TrackInfoListener {
    final Radio20176 radio;
    final AudioItem item;

    TrackInfoCallback3(final Radio20176 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        this.radio.removeDialog(3);
        Radio20176.clearPendingTrack(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank; title and
        // description always come from the item and the shoutcast field is always emptied.
        if (track != null) {
            this.radio.trackInfoArtist = track.getArtist();
            this.radio.trackInfoAlbum = track.getAlbum();
            this.radio.trackInfoYear = track.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio20176.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        Radio20176.clearMetadataTask(this.radio);
        this.radio.showDialog(2);
    }
}
