/*
 * Runs queued downloads one at a time on the IntentService worker thread: each start intent
 * streams its URL into a ".part" file beside the target and renames it into place on success,
 * broadcasting with the source URL attached. Cancels take a side path: onStartCommand records the
 * URL in cancelledUri at once on the main thread, the copy loop checks it before each read, and
 * the queued cancel intent later clears it if it still names that URL. An existing target is
 * reported as downloaded without any request unless OVERWRITE is set.
 */
package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads one URL to a file for AudioCacheService (extras FROM_URI, TO_PATH, ACCEPT_HEADER,
 * AUTOPLAY, OVERWRITE, UNACCEPTABLE_MIME_TYPES); action CANCEL with FROM_URI stops that download.
 * Broadcasts FileDownloader.broadcast.DOWNLOADING (again as progress), DOWNLOADED, CANCELLED or ERROR.
 */
public class FileDownloader extends IntentService {
    private static final String PREFIX = "com.mivorio.dev130378.app241568.";
    private static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";
    private static final String EXTRA_FROM_URI = PREFIX + "extra.FROM_URI";
    private static final String EXTRA_TO_PATH = PREFIX + "extra.TO_PATH";
    private static final String EXTRA_AUTOPLAY = PREFIX + "extra.AUTOPLAY";

    // Written by onStartCommand on the main thread, read by the download on the worker thread.
    private volatile String cancelledUri;
    /**
     * Set for each handled download and read by broadcastIntent, so every broadcast of that
     * download carries the URL it was started with.
     */
    private String fromUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel must reach the running download, so it is taken here and not in the queue.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelledUri = intent.getStringExtra(EXTRA_FROM_URI);
        }
        // Passing the cancel on as well queues it, so onHandleIntent sees it after the download it
        // targets.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // The download it named has ended by now.
            if ((cancelledUri != null) && cancelledUri.equals(intent.getStringExtra(EXTRA_FROM_URI))) {
                cancelledUri = null;
            }
            return;
        }
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final File target = new File(toPath);
        // Bytes go to this sibling file first, so a partial download never appears under the
        // target name.
        final File part = new File(toPath + ".part");
        final boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
        // Without OVERWRITE an earlier file is reused and no connection is made.
        if (target.exists() && !intent.getBooleanExtra(PREFIX + "extra.OVERWRITE", false)) {
            broadcastDownloaded(toPath, autoPlay);
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            final String accept = intent.getStringExtra(PREFIX + "extra.ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(fromUri + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            final String type = connection.getContentType();
            final ArrayList<String> refused = intent.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
            // Only the MIME part counts: "Audio/MPEG; charset=x" is compared as "audio/mpeg", so
            // the refused list must hold lower-case types.
            if ((type != null) && (refused != null)
                    && refused.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
                throw new IOException(fromUri + ": unacceptable content type " + type);
            }
            final DownloadTarget progress = new DownloadTarget(this, toPath);
            // Announces the download as started before the first read.
            updateProgress(toPath, 0, 0);
            final long start = SystemClock.elapsedRealtime();
            long reported = start;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                final byte[] buffer = new byte[8192];
                int count;
                // The cancel check comes before each read, so a cancel takes effect at the next
                // buffer boundary.
                while (!fromUri.equals(cancelledUri) && ((count = in.read(buffer)) != -1)) {
                    out.write(buffer, 0, count);
                    progress.onTransferred(count);
                    final long now = SystemClock.elapsedRealtime();
                    // Progress is passed on at most every 500 ms: reads finishing at 300 and 650
                    // ms after start report only at 650.
                    if (now - reported >= 500) {
                        reported = now;
                        progress.onProgress(now - start);
                    }
                }
            }
            progress.finished = true;
            // A cancel that arrived during the copy wins even if the stream had already ended; the
            // field is cleared here so a later download of the same URL is not stopped.
            if (fromUri.equals(cancelledUri)) {
                cancelledUri = null;
                part.delete();
                sendBroadcast(broadcastIntent("CANCELLED"));
            } else if (part.renameTo(target)) {
                broadcastDownloaded(toPath, autoPlay);
            } else {
                // A failed rename goes through the catch below, which deletes the part and
                // broadcasts ERROR.
                throw new IOException("Unable to write " + toPath);
            }
        } catch (IOException e) {
            // Every IOException, including a bad status, a refused type and a failed rename, ends
            // with the part removed and the message in ERROR_MESSAGE.
            part.delete();
            final Intent error = broadcastIntent("ERROR");
            error.putExtra(PREFIX + "extra.ERROR_MESSAGE", e.getMessage());
            sendBroadcast(error);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** DownloadTarget's progress: the running download is announced as DOWNLOADING again. */
    final void updateProgress(String destination, long ms, long transferred) {
        // The ms and transferred values are not put in the intent; receivers get only the URL and
        // destination.
        final Intent intent = broadcastIntent("DOWNLOADING");
        intent.putExtra(EXTRA_TO_PATH, destination);
        sendBroadcast(intent);
    }

    private void broadcastDownloaded(String toPath, boolean autoPlay) {
        final Intent intent = broadcastIntent("DOWNLOADED");
        intent.putExtra(EXTRA_TO_PATH, toPath);
        intent.putExtra(EXTRA_AUTOPLAY, autoPlay);
        sendBroadcast(intent);
    }

    private Intent broadcastIntent(String name) {
        final Intent intent = new Intent(PREFIX + "FileDownloader.broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        return intent;
    }
}
