/*
 * A contract for storing, looking up and testing for drawables keyed by an integer resource id.
 */
package com.mivorio.dev130378.app241568;

import android.graphics.drawable.Drawable;

public interface IconCache {
    void putDrawable(int resId, Drawable drawable);
    Drawable getDrawable(int resId);
    boolean hasDrawable(int resId);
}
