package com.mivorio.dev130378.app241568;

/** Why the playlist moves on: a user's next (MANUAL) or the end of the track (AUTOMATIC). */
public enum AdvanceReason {
    MANUAL, AUTOMATIC
}
