/*
 * Holds one shared ConstructorTokenAlt, created when this holder class initializes.
 */
package com.mivorio.dev130378.app241568;

final class ConstructorTokenHolderAlt {
    public static final ConstructorTokenAlt token = new ConstructorTokenAlt((byte) 0);
}
