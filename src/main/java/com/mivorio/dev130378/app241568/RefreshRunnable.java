/*
 * Reloads the holder's radio playlist and then redraws its view, in that order.
 */
package com.mivorio.dev130378.app241568;

final class RefreshRunnable
implements Runnable {
    final RadioHolder owner;

    RefreshRunnable(RadioHolder radioHolder) {
        this.owner = radioHolder;
    }

    @Override
    public final void run() {
        this.owner.radio.refreshPlaylist();
        this.owner.radio.refreshView();
    }
}
