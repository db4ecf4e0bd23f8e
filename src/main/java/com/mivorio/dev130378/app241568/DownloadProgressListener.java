package com.mivorio.dev130378.app241568;

/**
 * Told by FileDownloader what a running download has transferred (DownloadTarget).
 */
interface DownloadProgressListener {
    /** Called now and then with the milliseconds since the download began; true once it is finished. */
    boolean onProgress(long ms);

    /**
     * Called after each chunk written, with that chunk's byte count, not a running total.
     */
    void onTransferred(long bytes);
}
