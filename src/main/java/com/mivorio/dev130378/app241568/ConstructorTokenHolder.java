/*
 * Holds one shared ConstructorToken, created when this holder class initializes.
 */
package com.mivorio.dev130378.app241568;

final class ConstructorTokenHolder {
    public static final ConstructorToken token = new ConstructorToken((byte) 0);
}
