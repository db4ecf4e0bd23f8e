package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

/**
 * Reads the items that AudioCacheSaver wrote to the app's file FILENAME; a file not written yet
 * gives an empty map. Broadcasts AudioCacheLoader.broadcast.LOADED with FILENAME and AUDIO_CACHE,
 * or ERROR with FILENAME.
 */
public class AudioCacheLoader extends IntentService {
    private static final String PREFIX = "com.mivorio.dev130378.app241568.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        final String fileName = intent.getStringExtra(PREFIX + "extra.FILENAME");
        final Intent done = new Intent(PREFIX + "AudioCacheLoader.broadcast.LOADED");
        final AudioCacheMap cache = new AudioCacheMap();
        // A missing file is no error: LOADED carries an empty map.
        if (getFileStreamPath(fileName).exists()) {
            try (ObjectInputStream in = new ObjectInputStream(openFileInput(fileName))) {
                // The cast checks only for a Map; a file holding anything else throws
                // ClassCastException and is reported as ERROR.
                cache.items.putAll((Map<String, CacheItem>) in.readObject());
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                // ERROR still carries AUDIO_CACHE, which is empty because nothing is added when
                // reading fails.
                done.setAction(PREFIX + "AudioCacheLoader.broadcast.ERROR");
            }
        }
        // Every category of an intent must match, so receivers' filters must list
        // CATEGORY_DEFAULT.
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra(PREFIX + "extra.FILENAME", fileName);
        done.putExtra(PREFIX + "extra.AUDIO_CACHE", cache);
        sendBroadcast(done);
    }
}
