package com.mivorio.dev130378.app241568;

import android.content.Context;

/**
 * Finds a drawable's id by its name (the stations ask for "button_grid", their home icon).
 * One name for this role: the callers' ButtonGridLookup and ResourceResolver, and the
 * get/find/getIdentifier/getDrawableId/getResourceId/getResource forms, stand for lookup.
 */
public final class ResourceLookup {
    /** The id of the drawable called name, or 0 when there is none. */
    public int lookup(Context context, String name) {
        // Searches this app's package only; an unknown name gives 0, and getDrawable(0) throws
        // Resources.NotFoundException.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
