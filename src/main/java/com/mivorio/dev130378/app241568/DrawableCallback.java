/*
 * A callback interface that receives a Drawable once loading produces one.
 */
package com.mivorio.dev130378.app241568;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}
