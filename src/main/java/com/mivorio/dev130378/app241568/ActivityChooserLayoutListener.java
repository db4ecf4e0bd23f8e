/*
 * On every global layout pass, and only while view.c() is true, shows or dismisses the object
 * returned by view.f() to match whether the view itself is shown, and notifies the provider only
 * when showing.
 */
package com.mivorio.dev130378.app241568;

import android.view.ViewTreeObserver;

final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView view;

    ActivityChooserLayoutListener(ActivityChooserView activityChooserView) {
        view = activityChooserView;
    }

    @Override
    public final void onGlobalLayout() {
        if (view.c()) {
            if (!view.isShown()) {
                view.f().dismiss();
                return;
            }
            view.f().show();
            // provider can be null, so the visibility callback is guarded.
            if (view.provider != null) {
                view.provider.subUiVisibilityChanged(true);
            }
        }
    }
}
