/*
 * Holds two static int counters that any class in the package can read and change.
 */
package com.mivorio.dev130378.app241568;

public final class Counters {
    static int pendingCount;
    static int completedCount;
}
