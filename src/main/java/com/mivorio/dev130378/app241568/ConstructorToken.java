/*
 * An empty final class; code in the same package builds it through the byte constructor.
 */
package com.mivorio.dev130378.app241568;

public final class ConstructorToken {
    private ConstructorToken() {
    }

    ConstructorToken(byte unused) {
        this();
    }
}
