/*
 * Opens track info for one item without any looked-up data. It removes dialog 3, clears the
 * pending track and the metadata task, takes title and description from the item and blanks
 * artist, album, year and shoutcast. Then it resets the scroll, marks info as shown and shows
 * dialog 2.
 */
package com.mivorio.dev130378.app241568;

final class TrackInfoRunnable2 implements Runnable {
    final Radio20176 radio;
    final AudioItem item;

    TrackInfoRunnable2(final Radio20176 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio20176.clearPendingTrack(this.radio);
        Radio20176.clearMetadataTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio20176.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
