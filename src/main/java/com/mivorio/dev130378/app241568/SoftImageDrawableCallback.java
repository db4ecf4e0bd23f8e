/*
 * Delivers a loaded drawable to an ImageView held by soft reference. It applies the drawable only
 * while the view's tag is still the Integer given at construction, so views whose tag has since
 * changed keep their current image.
 */
package com.mivorio.dev130378.app241568;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class SoftImageDrawableCallback implements DrawableCallback {
    private final SoftReference viewRef;
    private final int tagId;

    public SoftImageDrawableCallback(ImageView view, int tagId) {
        viewRef = new SoftReference(view);
        this.tagId = tagId;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView view = (ImageView) viewRef.get();
        if (view == null) return;

        Object tag = view.getTag();
        boolean matches = tag != null &&
                          tag instanceof Integer &&
                          tagId == ((Integer) tag).intValue();

        if (matches) {
            // Clearing the tag first means a second delivery for the same id no longer matches and
            // is ignored.
            view.setTag(null);
            view.setImageDrawable(drawable);
        }
    }
}
