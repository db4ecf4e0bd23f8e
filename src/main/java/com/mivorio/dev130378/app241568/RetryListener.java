package com.mivorio.dev130378.app241568;

final class RetryListener implements MetadataListener2 {

	final AudioService service;
        
	RetryListener(AudioService audioService) {
		super();
		service = audioService;
	}

    /*
     * (non-Javadoc)
     * @see com.mivorio.dev130378.app241568.MetadataListener2#onMetadataChanged(java.lang.String, java.lang.String)
     */
    @Override
	public final void onMetadataChanged(String html7url, String mPhoneLink) {
		final boolean wifi = ConnectivityHelper.isWifiConnected(service);
		long retryInterval = wifi ? AudioService.RETRY_DELAY_WIFI : AudioService.RETRY_DELAY_MOBILE;
		// The normal retry delay is at least 10000 ms.
		if (retryInterval < 10000) retryInterval = 10000;
    	// An empty or "unspecified" html7url counts as no result, and the phone link is tried
    	// instead.
    	if (html7url == null || "".equals(html7url) || "unspecified".equalsIgnoreCase(html7url)) {
    		// we didn't get a new url from 7 html, so let's try the phone link
    		if (mPhoneLink != null && !"".equals(mPhoneLink) && !"unspecified".equalsIgnoreCase(mPhoneLink)) {
        		if (service.currentItem == null || !mPhoneLink.equals(service.currentItem.getUri())) {
    				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
    				builder.url = mPhoneLink;
    				service.currentItem = builder.build();
    				service.updateTitle(service.getTrackTitle());
                	service.refreshNotification();
    			}
    		}
    		// still no luck, increase the wait time a bit before we give up altogether
    		service.retryCount++;
    		retryInterval = wifi ? AudioService.ERROR_RETRY_DELAY_WIFI : AudioService.ERROR_RETRY_DELAY_MOBILE;
    		// The error retry delay is capped at 60000 ms.
    		if (retryInterval > 60000) retryInterval = 60000;
    	} else {
    		// we got a new link and it's not the same one we just tried
    		if (service.currentItem == null || !html7url.equals(service.currentItem.getUri())) {
				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.url = html7url;
				service.currentItem = builder.build();
				service.updateTitle(service.getTrackTitle());
            	service.refreshNotification();
			}
    		service.onMetadataResolved();
    	}
    	// try a limited number of times, depending on the connection
    	service.cancelPendingRetry();
    	final int maxRetries = (wifi ? AudioService.MAX_RETRIES_WIFI : AudioService.MAX_RETRIES_MOBILE);
		if (service.retryCount < maxRetries && service.currentItem != null) {
			// Only retry when there is a current item to play.
			service.playTrackDelayed(service.currentItem.getUri(), retryInterval);
		}
		service.onMetadataCheckDone();
    }

}
