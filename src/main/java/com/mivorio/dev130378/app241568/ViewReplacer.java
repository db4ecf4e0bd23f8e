package com.mivorio.dev130378.app241568;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Utility to replace a view in the hierarchy with another.
 */
public final class ViewReplacer {

    /**
     * Replaces oldView in its parent with a newly inflated view from realLayoutId;
     * the inflated view takes its position in the hierarchy.
     *
     * @param oldView view to replace
     * @param realLayoutId layout resource to inflate
     * @return newly inflated view, or null if replacement failed
     */
    public static View inflateInPlace(View oldView, int realLayoutId) {
        // Each of these checks returns null before the hierarchy is touched, so a failed call
        // leaves oldView in place.
        if (oldView == null) {
            return null;
        }

        LayoutInflater inflater = (LayoutInflater) oldView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) {
            return null;
        }

        ViewGroup parent = (ViewGroup) oldView.getParent();
        if (parent == null) {
            return null;
        }

        // The index is read before removal, so the new view goes into exactly the old slot; for
        // example, a view at index 2 is replaced at index 2.
        int oldIndex = parent.indexOfChild(oldView);
        parent.removeView(oldView);
        // attachToRoot is false so that the parent's layout params apply while the view is added
        // at the chosen index.
        View newView = inflater.inflate(realLayoutId, parent, false);
        parent.addView(newView, oldIndex);
        return newView;
    }
}
