/*
 * Sets Radio72153's showingTrackInfo to false on any dialog button click; the which argument is
 * ignored, so every button does the same thing.
 */
package com.mivorio.dev130378.app241568;

import android.content.DialogInterface;

final class ClearLoadingOnClick implements DialogInterface.OnClickListener
{
    final Radio72153 owner;
    
    ClearLoadingOnClick(Radio72153 radio)
    {
        owner = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        owner.showingTrackInfo = false;
    }
}
