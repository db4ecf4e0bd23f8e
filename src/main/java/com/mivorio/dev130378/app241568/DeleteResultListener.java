package com.mivorio.dev130378.app241568;

/**
 * Told by DeleteFileTask whether the file was deleted.
 */
interface DeleteResultListener {
    /**
     * Called on the main thread; false also when no file was there.
     */
    void onDeleteResult(boolean success);
}
