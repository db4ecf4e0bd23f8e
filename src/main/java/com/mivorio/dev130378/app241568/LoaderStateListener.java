/*
 * Forwards cache state changes for a URL. It broadcasts each change through the receiver's
 * AudioCacheService and then passes it to that service's cacheListener when one is set.
 */
package com.mivorio.dev130378.app241568;

final class LoaderStateListener implements StateListener {

	final AudioCacheService$AudioCacheLoaderReceiver receiver;
	
	LoaderStateListener(AudioCacheService$AudioCacheLoaderReceiver audioCacheLoaderReceiver) {
		super();
		receiver = audioCacheLoaderReceiver;
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev130378.app241568.StateListener#onStateChanged(java.lang.String,
	 * com.mivorio.dev130378.app241568.CacheState)
	 */
	@Override
	public final void onStateChanged(String url, CacheState state) {
		receiver.service.broadcastStatusChange(url, state);
		if (receiver.service.cacheListener != null) receiver.service.cacheListener.onStateChanged(url, state);
	}

}
