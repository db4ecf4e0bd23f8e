package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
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
        final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        boolean set;
        try {
            set = (item != null) && setRingtone(item, folder, type);
        } catch (IOException e) {
            set = false;
        }
        final Intent done = new Intent(PREFIX + (set ? "RINGTONE_SET" : "ERROR"));
        done.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(done);
    }

    private boolean setRingtone(AudioItem item, String folder, int type) throws IOException {
        final String uri = item.getUri();
        final File dir = Environment.getExternalStoragePublicDirectory(
                type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                        : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                        : Environment.DIRECTORY_RINGTONES);
        dir.mkdirs();
        final String name = uri.replaceFirst("[?#].*$", "");
        final File file = new File(dir, name.substring(name.lastIndexOf('/') + 1));
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        final File cached = new File(new AudioCacheMap().getUrl(uri));
        InputStream in;
        if (item.isAsset()) {
            in = getAssets().open(folder + "/" + uri);
        } else if (cached.exists()) {
            in = new FileInputStream(cached);
        } else {
            final HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setRequestProperty("Accept", "audio/*");
            in = connection.getInputStream();
            mimeType = connection.getContentType();
        }
        if ((mimeType != null) && !mimeType.startsWith("audio/")) {
            in.close();
            throw new IOException(uri + ": not audio but " + mimeType);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }

        final String path = file.getAbsolutePath();
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        final Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
        // A copy set before under this path is replaced, not listed twice.
        getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
        final Uri ringtone = getContentResolver().insert(table, values);
        if (ringtone == null) {
            return false;
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtone);
        return true;
    }
}
