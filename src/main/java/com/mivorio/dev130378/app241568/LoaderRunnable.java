package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Drains the owner's pending queue, serving each request from the cache or by decoding the icon
 * from the TypedArray.
 */
final class LoaderRunnable implements Runnable {
	
	final IconLoader owner;
	
	private LoaderRunnable(IconLoader iconLoader) {
		super();
		owner = iconLoader;
	}

	LoaderRunnable(IconLoader iconLoader, byte unused) {
		this(iconLoader);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// synchronize this whole thing
		synchronized(this) {
			// The loop runs until the queue is empty, so requests added while it runs are picked
			// up by the same pass.
			while (owner.pending.size() > 0) {
				LoadRequest req = (LoadRequest) owner.pending.remove(0);
				if (req == null) continue;
				
				// see if we got it in the cache
				if (owner.cache.hasDrawable(req.resourceId) && owner.cache.getDrawable(req.resourceId) != null) {
					// it's already in our cache, hand off to the UI
					owner.handler.post(new CachedDeliveryRunnable(this, req));
				} else {
					// need to do this the old-fashioned way
					Context context = null;
					if (owner.contextRef != null) context = (Context) owner.contextRef.get();
					TypedArray icons = null;
					if (owner.iconsRef != null) icons = (TypedArray) owner.iconsRef.get();
					
					// The icon array is weakly held and may have been collected; it is reloaded
					// only while a Context is still available.
					if (icons == null && context != null) {
						// need to reload the icons
						owner.reloadIcons(context.getResources());
						if (owner.iconsRef != null) icons = (TypedArray) owner.iconsRef.get();
					}
					
					// Requests out of range are dropped silently and their listener is never
					// called.
					if (context != null && icons != null && req != null && 
							req.resourceId >= 0 && req.resourceId < 0x00ffffff && 
							req.resourceId < icons.length()) {
						try {
							// A drawable that cannot be found is skipped in the catch below, and
							// its listener gets no callback.
							Drawable newDrawable = icons.getDrawable(req.resourceId);
							if (newDrawable != null) {
								owner.cache.putDrawable(req.resourceId, newDrawable);
								
								// post delivering to the UI listener
								owner.handler.post(new DrawableDeliveryRunnable(this, req, newDrawable));
							}
						} catch (Resources.NotFoundException e) {
							// skip this request
						}
					}
				}
			}
		}
	}

}
