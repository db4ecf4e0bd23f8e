/*
 * Flips the owner's current-time view between visible and invisible on each run, so repeated posts
 * make it blink. timeHidden true makes the view visible, and false makes it invisible. Nothing
 * happens while the view is null.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class BlinkIndicatorRunnable2
    implements Runnable
{

    BlinkIndicatorRunnable2(Radio72155 radio72155)
    {
        owner = radio72155;
    }

    @Override
    public final void run()
    {
        boolean flag = true;
        if (owner.mCurrentTimeView != null)
        {
            if (owner.timeHidden)
            {
                owner.mCurrentTimeView.setVisibility(View.VISIBLE);
            } else
            {
                owner.mCurrentTimeView.setVisibility(View.INVISIBLE);
            }
            Radio72155 radio72155 = owner;
            // The flag is inverted after the visibility change: true becomes false and false
            // becomes true, so the next run does the opposite.
            if (owner.timeHidden)
            {
                flag = false;
            }
            radio72155.timeHidden = flag;
        }
    }

    final Radio72155 owner;
}
