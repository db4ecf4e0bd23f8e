/*
 * Receives extracted TrackInfo for AudioService. Unless the info is null or the TrackInfo.empty()
 * reference, it rebuilds the current item with the tagged title as its song name and refreshes the
 * title and notification. onTrackInfoDone runs in every case.
 */
package com.mivorio.dev130378.app241568;

final class MetadataListener implements TrackInfoListener {

    final AudioService service;

	MetadataListener(AudioService audioService) {
		super();
		service = audioService;
	}

    /*
     * (non-Javadoc)
     * @see com.mivorio.dev130378.app241568.TrackInfoListener#onMetadataReady(com.mivorio.dev130378.app241568.TrackInfo)
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        if (info != null && info != TrackInfo.empty()) {
        	AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
        	// The tagged title is the song the rebuilt item plays.
        	builder.songName = info.getTitle();
        	service.currentItem = builder.build();
            service.updateTitle(service.getTrackTitle());
            service.refreshNotification();
        }
      	service.onTrackInfoDone();
    }
}
