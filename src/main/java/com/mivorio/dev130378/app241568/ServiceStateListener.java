package com.mivorio.dev130378.app241568;

/**
 * A lightweight StateListener implementation that routes state changes to the
 * {@link AudioCacheService} and its registered listener.
 * 
 */
final class ServiceStateListener implements StateListener {

	/**
	 * The state change is broadcast first, then forwarded to the service's optional cacheListener.
	 */
	final AudioCacheService service;

	ServiceStateListener(AudioCacheService audioCacheService) {
		super();
		service = audioCacheService;
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev130378.app241568.StateListener#onStateChanged(java.lang.String,
	 * com.mivorio.dev130378.app241568.CacheState)
	 */
	@Override
	public final void onStateChanged(String url, CacheState state) {
		// The order matters: the broadcast goes out even when no cacheListener is registered.
		service.broadcastStatusChange(url, state);
		if (service.cacheListener != null) service.cacheListener.onStateChanged(url, state);
	}

}
