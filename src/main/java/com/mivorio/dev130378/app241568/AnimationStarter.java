/*
 * A deferred task that starts an animation on a view only if the view is still reachable, an
 * animation was given, and the visibility check passes.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation anim) {
        // Holding the view weakly lets it be collected before the task runs; run then simply
        // returns.
        viewRef = new WeakReference(view);
        animation = anim;
    }

    @Override
    public final void run() {
        View v = (View) viewRef.get();
        if (v == null) return;
        Animation anim = animation;
        if (anim == null) return;
        if (v.getVisibility() == 8) return;
        v.startAnimation(anim);
        return;
    }
}
