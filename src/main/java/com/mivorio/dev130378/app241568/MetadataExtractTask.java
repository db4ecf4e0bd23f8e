/*
 * Reads tags from an audio file descriptor on a background thread and hands the resulting
 * TrackInfo to a listener. extractMetadata builds the TrackInfo, and it returns TrackInfo.empty()
 * when the first descriptor is null or extraction throws. onPostExecute delivers the result on the
 * main thread unless the task was cancelled, and cancelling also drops the listener.
 */
package com.mivorio.dev130378.app241568;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataExtractTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements LoadTask {

	private TrackInfoListener listener;

	public MetadataExtractTask(TrackInfoListener trackInfoListener) {
		super();
		listener = trackInfoListener;
	}

	private static TrackInfo extractMetadata(AssetFileDescriptor... files) {
		TrackInfo info = TrackInfo.empty();
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();

		// Only the first descriptor is read, so execute must receive at least one argument or
		// files[0] throws ArrayIndexOutOfBoundsException.
		if (files[0] != null) {
			try {
				AssetFileDescriptor afd = files[0];
				mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The descriptor's offset and length limit reading to its own byte range. Artist
				// falls back to the album-artist tag when the artist tag is absent.
				info = new TrackInfoBuilder().setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.setArtist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mmr
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mmr
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
						.setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
						.setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
						.setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
						.setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
			} catch (IllegalArgumentException iae) {
				// IllegalArgumentException must be caught before RuntimeException because it is a
				// subclass; either failure leaves info as TrackInfo.empty().
				iae.printStackTrace();
			} catch (RuntimeException re) {
				re.printStackTrace();
			} finally {
				// The finally block releases the retriever and closes the descriptor on both the
				// success and failure paths.
				try {
					mmr.release();
					files[0].close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return info;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final TrackInfo doInBackground(AssetFileDescriptor... params) {
		return extractMetadata(params);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected final void onCancelled() {
		// Clearing the listener here means a cancelled task never reports a result.
		listener = null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(TrackInfo result) {
		// Both checks are needed: isCancelled covers a cancel that lands after doInBackground
		// finishes, and the null check covers a listener that was never set.
		if (!isCancelled() && listener != null) {
			listener.onTrackInfo(result);
		}
	}

}
