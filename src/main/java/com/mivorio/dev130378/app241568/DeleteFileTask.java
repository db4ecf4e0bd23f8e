package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the main thread and hands the result to its listener.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteResultListener listener;

    DeleteFileTask(DeleteResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used; a missing file or a non-empty directory gives false.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // Runs on the main thread, so the listener may touch views.
        listener.onDeleteResult(deleted);
    }
}
