package com.mivorio.dev130378.app241568;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the Shoutcast status page "7.html" beside a live stream's url in the background and reports it
 * to the PlaybackCallback on the main thread. On a failure the callback gets onError(url, -1) when the
 * page can't be read, or onError(url, -3) when it is not a status page, with the url the task was
 * executed with, then onMetadata(StreamMetadata.empty()). A cancelled task never delivers.
 */
public final class MetadataFetchTask extends AsyncTask<String, Void, StreamMetadata> implements LoadTask {

	private static final int TIMEOUT_MILLIS = 15000;

	private PlaybackCallback callback;
	private String url;
	private int errorCode;

	public MetadataFetchTask(PlaybackCallback playbackCallback) {
		super();
		callback = playbackCallback;
	}

	@Override
	protected StreamMetadata doInBackground(String... params) {
		url = params[0];
		String page;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "7.html").openConnection();
			// Shoutcast sends its html pages to browsers only.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			// The limit applies to each read, so a slow page can take longer than 15 s in total.
			connection.setReadTimeout(TIMEOUT_MILLIS);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// Any non-200 reply counts as unreadable, the same as no connection.
					errorCode = -1;
					return null;
				}
				page = read(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			errorCode = -1;
			return null;
		}
		// <html>...<body>CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE</body></html>
		String[] fields = page.replaceAll("<[^>]*>", "").split(",", 7);
		try {
			return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim(), url);
		} catch (NumberFormatException e) {
			// A field that is not a number means the page is not a status page.
			errorCode = -3;
		} catch (ArrayIndexOutOfBoundsException e) {
			// Fewer than 7 fields counts the same.
			errorCode = -3;
		}
		return null;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int count; (count = in.read(buffer)) != -1;) {
			page.write(buffer, 0, count);
		}
		in.close();
		// The page is decoded as UTF-8, whatever charset the server names.
		return page.toString("UTF-8");
	}

	@Override
	protected void onCancelled() {
		// Drops the reference to the caller's callback; onPostExecute checks it as well.
		callback = null;
	}

	@Override
	protected void onPostExecute(StreamMetadata result) {
		if (callback == null) {
			return;
		}
		if (result == null) {
			callback.onError(url, errorCode);
			// The callback always gets metadata, never null.
			result = StreamMetadata.empty();
		}
		callback.onMetadata(result);
	}
}
