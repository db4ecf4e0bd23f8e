package com.mivorio.dev130378.app241568;

/** State of a playlist store or expander task; CANCELLED is set from the main thread. */
public enum TaskState {
    PENDING, RUNNING, FINISHED, CANCELLED, FAILED
}
