/*
 * Progress callback for one download. It adds up the bytes transferred, and on each progress tick
 * it passes the destination, the tick value and the running total to the FileDownloader. Once
 * finished is set, ticks are no longer forwarded and onProgress returns true.
 */
package com.mivorio.dev130378.app241568;

final class DownloadTarget implements DownloadProgressListener {
    private String destination;
    boolean finished;
    final FileDownloader downloader;

    private long transferred;

    DownloadTarget(FileDownloader downloader, String destination) {
        this.downloader = downloader;
        this.destination = destination;
    }

    @Override
    public boolean onProgress(long ms) {
        if (!finished) {
            downloader.updateProgress(destination, ms, transferred);
        }
        return finished;
    }

    @Override
    public void onTransferred(long bytes) {
        transferred += bytes;
    }
}
