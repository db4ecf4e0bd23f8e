package com.mivorio.dev130378.app241568;

/** Keeps the last characters read, up to its capacity, while IcyMetadataTask looks for the end of headers. */
final class HeaderBuffer {

    private final int capacity;
    private final StringBuilder text;

    HeaderBuffer(int capacity) {
        this.capacity = capacity;
        text = new StringBuilder(capacity);
    }

    void append(char c) {
        // The oldest char is dropped once full: with capacity 4, "abcde" leaves "bcde". Capacity
        // must be at least 1, since with 0 deleteCharAt throws.
        if (text.length() == capacity) {
            text.deleteCharAt(0);
        }
        text.append(c);
    }

    boolean endsWith(String suffix) {
        // A negative start means the buffer is shorter than the suffix.
        int start = text.length() - suffix.length();
        return start >= 0 && text.indexOf(suffix, start) == start;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
