package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * The DrawableCache is an implementation of an {@link IconCache} which stores
 * the Drawables for a given key. Internally it converts the drawable into a
 * bitmap using a {@link Canvas} and caches the resulting bitmap. A requested
 * Drawable is restored from the saved bitmap.
 */
public final class DrawableCache implements IconCache {

	/**
	 * Bitmaps are keyed by the decimal string of the int key, so key 42 is stored under "42".
	 */
	private final LruCache	cache;
	/**
	 * Held weakly so the cache does not keep the Context alive; once it is collected, getDrawable
	 * returns null even for cached bitmaps.
	 */
	private WeakReference	contextRef	= null;

	/**
	 * Constructor requiring a valid {@link Context}.
	 */
	public DrawableCache(Context context) {
		super();
		cache = new LruCache(context);
		contextRef = new WeakReference(context);
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev130378.app241568.IconCache#getDrawable(int)
	 */
	@Override
	public final Drawable getDrawable(int key) {
		final Bitmap cached = cache.get(Integer.toString(key));
		Resources res = null;

		if (contextRef != null) {
			Context context = (Context) contextRef.get();
			if (context != null) {
				res = context.getResources();
			}
		}

		// Resources are needed to build a BitmapDrawable, so a cache hit still yields null if the
		// Context is gone.
		return (cached != null && res != null) ? new BitmapDrawable(res, cached) : null;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.mivorio.dev130378.app241568.IconCache#putDrawable(int,android.graphics
	 * .drawable.Drawable)
	 */
	@Override
	public final void putDrawable(int key, Drawable drawable) {

		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int width = drawable.getIntrinsicWidth();
			// A drawable without intrinsic size reports -1; clamping to 1 keeps createBitmap from
			// throwing on a zero or negative size.
			if (width <= 0) width = 1;
			int height = drawable.getIntrinsicHeight();
			if (height <= 0) height = 1;
			
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			// Bounds must match the canvas or the drawable draws nothing, since a fresh drawable
			// has empty bounds.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		if (bitmap != null) {
			cache.set(Integer.toString(key), bitmap);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.mivorio.dev130378.app241568.IconCache#hasDrawable(int)
	 */
	@Override
	public final boolean hasDrawable(int key) {
		final Bitmap cached = cache.get(Integer.toString(key));
		return (cached != null);
	}
}
