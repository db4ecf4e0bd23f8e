/*
 * Runs on the IntentService worker thread: it serializes the parcelled map's item HashMap to the
 * named private file, then broadcasts the outcome with the same file name so AudioCacheLoader can
 * read that file back.
 */
package com.mivorio.dev130378.app241568;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the items of AudioCacheService's map (extra AUDIO_CACHE) to the app's file FILENAME
 * (RadioNNNNN_cache.dat); broadcasts AudioCacheSaver.broadcast.SAVED or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    private static final String PREFIX = "com.mivorio.dev130378.app241568.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String fileName = intent.getStringExtra(PREFIX + "extra.FILENAME");
        String result = "SAVED";
        // MODE_PRIVATE replaces any earlier file; an I/O failure turns the result into ERROR.
        try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(fileName, MODE_PRIVATE))) {
            out.writeObject(((AudioCacheMap) intent.getParcelableExtra(PREFIX + "extra.AUDIO_CACHE")).items);
        } catch (IOException e) {
            result = "ERROR";
        }
        // The action is SAVED or ERROR appended to one prefix, sent in the default category.
        final Intent done = new Intent(PREFIX + "AudioCacheSaver.broadcast." + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra(PREFIX + "extra.FILENAME", fileName);
        sendBroadcast(done);
    }
}
