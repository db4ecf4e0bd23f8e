package com.mivorio.dev130378.app241568;

import android.graphics.Color;

/**
 * Parses a colour string such as "#bebebe"; throws IllegalArgumentException when it is not one.
 * One name for this role: the callers' parseColor stands for parse.
 */
public final class ColorParser {
    private ColorParser() {
    }

    public static int parse(String color) {
        // Color.parseColor also takes #AARRGGBB and names such as "red".
        return Color.parseColor(color);
    }
}
