/*
 * The IntentService worker thread reads three extras, and any missing item, IOException or
 * RuntimeException ends in the ERROR broadcast. setRingtone picks its source in this order: an
 * asset, then the cached file named by AudioCacheMap, then a fresh connection opened only when
 * neither applies. It then rejects non-audio types and inserts a MediaStore row flagged for the
 * requested type. Next it streams the bytes into a plain file or into the row's URI, and it sets
 * the new default only after the copy finishes.
 */
package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a track (extra AUDIO_ITEM; an asset lies under AUDIO_FOLDER) as the default sound of
 * RINGTONE_TYPE: copies the asset, the cached download or a fresh download to the public
 * Ringtones, Notifications or Alarms folder, adds the copy to MediaStore and makes it the default.
 * Broadcasts SetRingtoneService.RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.mivorio.dev130378.app241568.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        final String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // An intent without a type sets the phone ringtone.
        final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        boolean set;
        try {
            set = (item != null) && setRingtone(item, folder, type);
        } catch (IOException | RuntimeException e) {
            set = false;
        }
        final Intent done = new Intent(PREFIX + (set ? "RINGTONE_SET" : "ERROR"));
        done.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(done);
    }

    private boolean setRingtone(AudioItem item, String folder, int type) throws IOException {
        final String uri = item.getUri();
        final String name = uri.replaceFirst("[?#].*$", "").replaceFirst("^.*/", "");
        // The cache's local file for this uri; it is used only if it exists on disk.
        final File cached = new File(new AudioCacheMap().getUrl(uri));
        URLConnection download = null;
        // A connection is opened only for a remote item that has no cached copy; getContentType
        // below is what actually contacts the server.
        if (!item.isAsset() && !cached.exists()) {
            download = new URL(uri).openConnection();
            download.setRequestProperty("Accept", "audio/*");
        }
        final String mimeType = (download != null) ? download.getContentType() : URLConnection.guessContentTypeFromName(name);
        // A null type is let through; a server answering "text/html" raises IOException, which
        // onHandleIntent turns into ERROR.
        if ((mimeType != null) && !mimeType.startsWith("audio/")) {
            throw new IOException(uri + ": not audio but " + mimeType);
        }

        // Any type other than notification or alarm, such as TYPE_ALL, lands in the Ringtones
        // folder.
        final String dirName = (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
                : (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // For the three known types exactly one of these flags is true; for any other type all
        // three are false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // MediaStore places the file itself; it is written through the new entry's URI.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
        } else {
            // Before Q the file goes straight into the public folder. The mkdirs result is
            // ignored, so a missing folder only surfaces when the FileOutputStream opens.
            final File dir = Environment.getExternalStoragePublicDirectory(dirName);
            dir.mkdirs();
            file = new File(dir, name);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        // The row is inserted before any bytes are copied; on Q and later its URI is also the
        // write target.
        final Uri ringtone = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // A refused insert ends in the ERROR broadcast without copying anything.
        if (ringtone == null) {
            return false;
        }
        // The source order matches the choice above; an asset is read from folder/uri, for example
        // "Radio20169/x.mp3".
        try (InputStream in = item.isAsset() ? getAssets().open(folder + "/" + uri)
                : (download != null) ? download.getInputStream() : new FileInputStream(cached);
             OutputStream out = (file != null) ? new FileOutputStream(file) : getContentResolver().openOutputStream(ringtone)) {
            // Copies in 8 KB chunks until read returns -1.
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        // This is reached only after both streams have closed without error.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtone);
        return true;
    }
}
