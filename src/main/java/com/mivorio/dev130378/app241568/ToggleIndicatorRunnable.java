/*
 * Flips Radio72154's timeCurrentView between visible and invisible on each run. pendingFlag true
 * shows the view and false hides it, and the flag is then inverted, so repeated runs alternate.
 * The flag is not touched while the view is null.
 */
package com.mivorio.dev130378.app241568;

import android.view.View;

final class ToggleIndicatorRunnable
    implements Runnable
{

    ToggleIndicatorRunnable(Radio72154 radio72154)
    {
        owner = radio72154;
    }

    @Override
    public final void run()
    {
        boolean flag = true;
        if (owner.timeCurrentView != null)
        {
            if (owner.pendingFlag)
            {
                owner.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                owner.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Radio72154 radio72154 = owner;
            // The flag is inverted after the visibility change: true becomes false and false
            // becomes true.
            if (owner.pendingFlag)
            {
                flag = false;
            }
            radio72154.pendingFlag = flag;
        }
    }

    final Radio72154 owner;
}
