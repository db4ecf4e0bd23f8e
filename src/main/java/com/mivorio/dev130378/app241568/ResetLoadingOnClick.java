/*
 * Sets Radio72154's showingTrackInfo to false on any dialog button click; which is ignored, so
 * every button acts the same.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ResetLoadingOnClick implements DialogInterface.OnClickListener
{
    final Radio72154 owner;
    
    ResetLoadingOnClick(Radio72154 radio)
    {
        owner = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        owner.showingTrackInfo = false;
    }
}
