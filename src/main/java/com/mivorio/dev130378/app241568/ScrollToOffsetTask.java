/*
 * Scrolls the given ScrollView to x 0 and to Radio72154's trackInfoScrollY. The value is read when
 * the task runs, not when it is created, so a later change to the field is used.
 */
package com.mivorio.dev130378.app241568;

import android.widget.ScrollView;

final class ScrollToOffsetTask implements Runnable
{
    final Radio72154 owner;
    final ScrollView scrollView;
    
    ScrollToOffsetTask(Radio72154 radio, ScrollView view)
    {
        owner = radio;
        scrollView = view;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
