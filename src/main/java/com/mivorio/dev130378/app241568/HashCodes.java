/*
 * Folds a value into a running hash as hash * 37 + hashCode, counting null as 0 and folding arrays
 * element by element, recursively. For example, combineHash(1, new int[]{2, 3}) gives
 * (1*37+2)*37+3 = 1446. An empty array leaves the hash unchanged.
 */
package com.mivorio.dev130378.app241568;

import java.lang.reflect.Array;

public final class HashCodes {
    public static int combineHash(int hash, Object o) {
        if (null == o) {
            return hash * 37 + 0;
        }

        if (!o.getClass().isArray()) {
            return hash * 37 + o.hashCode();
        }

        int length = Array.getLength(o);

        for (int i = 0; i < length; ++i) {
            hash = combineHash(hash, Array.get(o, i));
        }

        return hash;
    }
}
