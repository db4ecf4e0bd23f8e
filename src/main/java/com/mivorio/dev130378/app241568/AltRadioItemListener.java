/*
 * Receives playback callbacks for one AudioItem on behalf of Radio72159: metadata is passed to
 * showTrackMetadata together with that item, and an error can only record its html.
 */
package com.mivorio.dev130378.app241568;

final class AltRadioItemListener implements PlaybackCallback {

    final Radio72159 radio;
    final AudioItem item;

    AltRadioItemListener(Radio72159 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
		radio.showTrackMetadata(item, result);
    }

    @Override
    public final void onError(String html, int status) {
    	String errorMessage = "onError: " + status + " for: " + html;
    	switch(status) {
    	default:
    		//Ignore
    		break;
    	// Only these two statuses store the html in lastBad7Html; any other status leaves the
    	// value already stored there unchanged.
    	case -3:
    	case -1:
            radio.lastBad7Html = html;
            break;
    	}
    }
}
