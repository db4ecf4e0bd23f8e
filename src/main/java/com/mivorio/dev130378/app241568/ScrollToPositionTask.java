/*
 * Scrolls the given ScrollView to x 0 and to Radio72153's scrollY. The field is read at run time,
 * not copied at construction, so any update made before the run applies.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable
{
    final Radio72153 owner;
    final ScrollView scrollView;
    
    ScrollToPositionTask(Radio72153 radio, ScrollView view)
    {
        owner = radio;
        scrollView = view;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, owner.scrollY);
    }
}
