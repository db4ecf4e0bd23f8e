/*
 * Handles stream resolver callbacks for AudioService. onMetadata stops the resolver, swaps a
 * resolved non-empty link into the current item when it differs, and schedules a delayed prepare
 * whose delay depends on whether Wi-Fi is connected. Without a usable link it plays the fallback
 * stream's URL if one exists. onError records the URL as the last bad one and stops the resolver
 * for codes -1 and -3, and does nothing for other codes.
 */
package com.mivorio.dev130378.app241568;

final class StreamResolverListener implements PlaybackCallback {
    final AudioService service;
		    	
	StreamResolverListener(AudioService audioService) {
		super();
		service = audioService;
	}

    /*
     * (non-Javadoc)
     * @see com.mivorio.dev130378.app241568.PlaybackCallback#onStreamResolved(com.mivorio.dev130378.app241568.StreamMetadata)
     */
    @Override
    public final void onMetadata(StreamMetadata metadata) {
    	service.stopStreamResolver();
    	if (metadata != null && metadata != StreamMetadata.empty()) {
    		String link = metadata.getLink();
    		if (link != null && !"".equals(link) && service.currentItem != null) {
        		if (service.currentItem == null || !link.equals(service.currentItem.getUri())) {
    				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
    				builder.url = link;
    				service.currentItem = builder.build();
    				service.updateTitle(service.getTrackTitle());
                	service.refreshNotification();
    			}
        		
        		service.onStreamResolverDone();
                // When shouldPrepare refuses the URI, the method returns after
                // onStreamResolverDone, so no prepare is scheduled.
                if (!service.shouldPrepare(service.currentItem.getUri())) return;
                // tell the service to prepare the stream from there
                final long retryInterval = ConnectivityHelper.isWifiConnected(service) ? AudioService.RESOLVE_DELAY_WIFI : AudioService.RESOLVE_DELAY_MOBILE;
        		service.prepareTrackDelayed(service.currentItem.getUri(), retryInterval);           		
                return;
                
    		}
    	}
    	 
    	// Fall back to original url
        if (service.fallbackStream != null) {
       		service.playTrack(service.fallbackStream.getStreamUrl());
            service.onStreamResolverDone();
        }
    }

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev130378.app241568.PlaybackCallback#onError(java.lang.String, int)
	 */
	@Override
	public final void onError(String url, int errorCode) {
        String status = "onError: " + errorCode + " for: " + url;
		switch (errorCode) {
		case -1:
		case -3:
			String note = "setting mLastBad7Html to: " + url;
			service.lastBad7Html = url;
	        service.stopStreamResolver();
			break; 
		case -2:
    	    break;
		}
	}

}
