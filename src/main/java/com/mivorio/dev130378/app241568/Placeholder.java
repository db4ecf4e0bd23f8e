/*
 * Declares an empty final class with no members of its own.
 */
package com.mivorio.dev130378.app241568;

public final class Placeholder { }
