/*
 * Posted by LoaderRunnable to the owner's handler after a fresh load. It passes the loaded
 * drawable to the request's callback, or does nothing when the listener is null.
 */
package com.mivorio.dev130378.app241568;

import android.graphics.drawable.Drawable;

final class DrawableDeliveryRunnable implements Runnable {
	
	final LoadRequest request;
	final Drawable drawable;
	final LoaderRunnable loader;

	DrawableDeliveryRunnable(LoaderRunnable runnable, LoadRequest req, Drawable dr) {
		super();
		loader = runnable;
		request = req;
		drawable = dr;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		if (request.listener != null) request.listener.onDrawableLoaded(drawable);
	}

}
