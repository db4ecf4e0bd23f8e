/*
 * Handles the result of deleting one cached file. On success it clears the item's flag, resets its
 * state to READY and broadcasts the deletion. On failure it broadcasts an error message naming the
 * path.
 */
package com.mivorio.dev130378.app241568;

final class DeleteCallback implements DeleteResultListener {

	final AudioCacheService service;
	final String key;
	final String path;
	
	DeleteCallback(AudioCacheService audioCacheService, String url, String name) {
		super();
		service = audioCacheService;
		key = url;
		path = name;
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev130378.app241568.DeleteResultListener#onDeleteResult(boolean)
	 */
	@Override
	public final void onDeleteResult(boolean success) {
		if (success) {
			service.cache.setFlag(key, false);
			service.cache.setState(key, CacheState.READY);
			service.broadcastDeleted(key, path);
		} else {
			service.broadcastErrorMessage(key,
					service.getString(R.string.unable_to_delete_file, path));
		}
	}

}
