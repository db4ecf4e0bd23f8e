/*
 * Equality helpers. objectsEqual treats two nulls as equal and otherwise uses a.equals(b).
 */
package com.mivorio.dev130378.app241568;

public final class Equality {
    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean longsEqual(long a, long b) {
        return a == b;
    }
}
