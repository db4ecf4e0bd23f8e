/*
 * Removes dialog 3 from Radio72154, then shows a long toast with the unable_to_get_track_info
 * string, using the owner as the Context.
 */
package com.mivorio.dev130378.app241568;

import android.widget.Toast;

final class ShowInfoErrorRunnable
    implements Runnable
{

    ShowInfoErrorRunnable(Radio72154 radio72154)
    {
        owner = radio72154;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio72154 owner;
}
