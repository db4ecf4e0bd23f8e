package com.mivorio.dev130378.app241568;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote (http, https) or local file in the background and reports a TrackInfo to
 * the listener on the main thread: TrackInfo.empty() when the file can't be read. A cancelled task
 * never delivers.
 */
public final class UrlLoadTask extends AsyncTask<String, Void, TrackInfo> implements LoadTask {

	private TrackInfoListener listener;

	public UrlLoadTask(TrackInfoListener trackInfoListener) {
		super();
		listener = trackInfoListener;
	}

	@Override
	protected TrackInfo doInBackground(String... params) {
		String uri = params[0];
		// Starts as empty() so any failure below still delivers the shared instance.
		TrackInfo info = TrackInfo.empty();
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			// Remote URLs use the header-map overload, which takes a network address; the plain
			// overload takes a file path.
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				mmr.setDataSource(uri, new HashMap<String, String>());
			} else {
				mmr.setDataSource(uri);
			}
			String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			// Artist falls back to album artist when the artist tag is absent.
			info = new TrackInfoBuilder().setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(artist != null ? artist : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
		} catch (RuntimeException e) {
			// setDataSource throws IllegalArgumentException or another RuntimeException for
			// unreadable sources; info stays empty().
			e.printStackTrace();
		} finally {
			try {
				// Frees the native retriever whether or not reading succeeded.
				mmr.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	@Override
	protected void onCancelled() {
		// Dropping the listener also releases the reference the task holds to its caller.
		listener = null;
	}

	@Override
	protected void onPostExecute(TrackInfo result) {
		if (listener != null) {
			listener.onTrackInfo(result);
		}
	}
}
