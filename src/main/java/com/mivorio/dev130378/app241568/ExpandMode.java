/*
 * Lists the two expand modes a caller can pick, NONE and AUTOMATIC.
 */
package com.mivorio.dev130378.app241568;

public enum ExpandMode {
    NONE, AUTOMATIC
}
