package com.mivorio.dev130378.app241568;

/**
 * Opens the track info dialog with only title and source, all other fields blank.
 */
final class ReloadTask implements Runnable {
	final Radio20174 radio;
	final AudioItem item;

	ReloadTask(Radio20174 activity,
			AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		// The loading dialog goes first so it is never left over the info dialog.
		radio.removeDialog(3);
		Radio20174.resetTrackInfoUi(radio);
		Radio20174.hideTrackInfoDialog(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoSource = item.getSource();
		Radio20174.prepareTrackInfoDialog(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
