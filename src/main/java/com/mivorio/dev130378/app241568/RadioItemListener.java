/*
 * Receives playback callbacks for one AudioItem on behalf of Radio72158: metadata goes to
 * finishTrackInfoLoad together with that item, and an error can only record its html.
 */
package com.mivorio.dev130378.app241568;

final class RadioItemListener implements PlaybackCallback {
	
    final Radio72158 radio;
    final AudioItem item;

    RadioItemListener(Radio72158 radio, AudioItem auditem) {
        this.radio = radio;
        this.item = auditem;
    }

    @Override
    public final void onMetadata(StreamMetadata auditem) {
        radio.finishTrackInfoLoad(item, auditem);
    }

    @Override
    public final void onError(String m, int code) {
    	String errorMessage = "onError: " + code + " for: " + m;
    	switch(code) {
    	default:
    		//Ignore
    		break;
    	// Only these two codes store the html in lastMetadataHtml; any other code leaves the value
    	// already stored there unchanged.
    	case -3:
    	case -1:
            radio.lastMetadataHtml = m;
            break;
    	}
    }
}
