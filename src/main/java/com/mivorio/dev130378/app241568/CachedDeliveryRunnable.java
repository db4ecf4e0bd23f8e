/*
 * Delivers a cached icon to a request's callback, reading the drawable from the owner's cache at
 * run time. It does nothing when the listener or the drawable is null.
 */
package com.mivorio.dev130378.app241568;

import android.graphics.drawable.Drawable;

final class CachedDeliveryRunnable implements Runnable {

	final LoadRequest req;
	final LoaderRunnable loader;
	
	CachedDeliveryRunnable(LoaderRunnable runnable, LoadRequest request) {
		super();
		loader = runnable;
		req = request;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		if (req.listener != null) {
			final Drawable dr = loader.owner.cache.getDrawable(req.resourceId);
			if (dr != null) req.listener.onDrawableLoaded(dr);
		}
	}

}
