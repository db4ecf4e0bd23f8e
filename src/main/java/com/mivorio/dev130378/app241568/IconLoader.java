/*
 * Groups an icon cache, a pending list, a handler and a loader thread with the icon TypedArray
 * from R.array.activity_000_icons. The array is held only weakly. recycleIcons releases the array
 * if it is still reachable. reloadIcons recycles the old array first, then obtains a fresh one
 * from the given Resources.
 */
package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    final IconCache cache;
    final ArrayList pending;
    /**
     * Created with no argument, the Handler binds to the Looper of the thread that constructs the
     * loader.
     */
    final Handler handler = new Handler();
    final LoaderRunnable loaderRunnable = new LoaderRunnable(this, (byte) 0);
    /**
     * The thread is created around loaderRunnable but is not started here.
     */
    Thread loaderThread = new Thread(loaderRunnable);
    private int iconsResId = 0;
    WeakReference contextRef = null;
    WeakReference iconsRef = null;

    IconLoader(IconCache cache2, Context context) {
        cache = cache2;
        pending = new ArrayList();
        int id = R.array.activity_000_icons;
        iconsResId = id;
        contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if (resources != null) {
            TypedArray iconsArray = resources.obtainTypedArray(id);
            // Because the reference is weak, the array may be collected before recycleIcons runs;
            // in that case recycleIcons skips it.
            iconsRef = new WeakReference(iconsArray);
        }
    }

    public final void recycleIcons() {
        if (iconsRef != null) {
            TypedArray array = (TypedArray) iconsRef.get();
            if (array != null) array.recycle();
        }
    }

    public final void reloadIcons(Resources resources) {
        // The old array is recycled even when resources is null; in that case no replacement is
        // obtained.
        recycleIcons();
        if (resources != null) {
            TypedArray array = resources.obtainTypedArray(iconsResId);
            iconsRef = new WeakReference(array);
        }
    }
}
