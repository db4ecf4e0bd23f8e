/*
 * Runs MetadataFetchTask, UrlLoadTask and MetadataExtractTask against a StationServer started once
 * for the class and records what each delivers. Stream status is read from the server over HTTP.
 * File and asset tags come from ShadowMediaMetadataRetriever data registered per source before the
 * task runs. The await helper polls each task with real sleeps and main-looper runs, since an
 * AsyncTask works on a background thread and delivers its result on the main thread. It fails the
 * test after 500 tries.
 */
package com.mivorio.dev130378.app241568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.StationServer;

/** The track-info tasks as a station runs them, against the stand-in station server. */
@RunWith(RobolectricTestRunner.class)
public class MetadataTasksTest {
	/**
	 * Shared by every test in the class and stopped after the last one.
	 */
	private static StationServer server;

	/** Records what a task delivers, as "error url code" and "metadata"/"tags" entries. */
	static final class Recorder implements PlaybackCallback, TrackInfoListener {
		/**
		 * Holds the callbacks in arrival order. Tests compare the whole list, so an extra, missing
		 * or reordered call fails.
		 */
		final List<String> calls = new ArrayList<>();
		/**
		 * These keep the last delivered values so assertions can inspect them.
		 */
		StreamMetadata metadata;
		TrackInfo info;

		@Override
		public void onMetadata(StreamMetadata metadata) {
			calls.add("metadata");
			this.metadata = metadata;
		}

		@Override
		public void onError(String url, int errorCode) {
			calls.add("error " + url + " " + errorCode);
		}

		@Override
		public void onTrackInfo(TrackInfo info) {
			calls.add("tags");
			this.info = info;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = StationServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static void await(AsyncTask<?, ?, ?> task) throws InterruptedException {
		// FINISHED is also reached after a cancel, which cancelledFetchDeliversNothing relies on.
		for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
	}

	private static Recorder fetch(String url) throws InterruptedException {
		Recorder recorder = new Recorder();
		// A new task is built on each call because an AsyncTask can be executed only once.
		MetadataFetchTask task = new MetadataFetchTask(recorder);
		task.execute(url);
		await(task);
		return recorder;
	}

	@Test
	public void streamStatusComesFromItsSevenHtmlPage() throws Exception {
		String stream = StationServer.url("/stream");
		Recorder recorder = fetch(stream);

		// The list must hold exactly one metadata callback and no error.
		assertEquals(List.of("metadata"), recorder.calls);
		StreamMetadata md = recorder.metadata;
		assertEquals(1, md.getStatus());
		assertEquals(StationServer.STREAM_BITRATE, md.getBitrate());
		assertEquals(StationServer.MAX_LISTENERS, md.getMaxListeners());
		// the song title keeps its comma
		assertEquals(StationServer.STREAM_TITLE, md.getSongTitle());
		assertEquals(stream, md.getLink());
	}

	@Test
	public void unreadableStatusEndsInErrorThenEmpty() throws Exception {
		String missing = StationServer.url("/nostatus/stream");
		String garbage = StationServer.url("/garbage/stream");
		int closedPort;
		// Binding port 0 picks a free port. The socket closes when the try block ends, so the URL
		// points at a port nothing listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		String closed = "http://127.0.0.1:" + closedPort + "/stream";

		// Each case pairs a URL with its expected error code.
		for (String[] c : new String[][] {{missing, "-1"}, {garbage, "-3"}, {closed, "-1"}}) {
			Recorder recorder = fetch(c[0]);
			// Each case must give one error with its URL and code, followed by one metadata
			// callback.
			assertEquals(List.of("error " + c[0] + " " + c[1], "metadata"), recorder.calls);
			// assertSame requires the single shared empty instance, not just an equal value.
			assertSame(StreamMetadata.empty(), recorder.metadata);
		}
	}

	@Test
	public void cancelledFetchDeliversNothing() throws Exception {
		Recorder recorder = new Recorder();
		MetadataFetchTask task = new MetadataFetchTask(recorder);
		// The cancel is made through the task's LoadTask reference.
		LoadTask holder = task;
		task.execute(StationServer.url("/stream"));
		holder.cancel(true);
		await(task);
		// A cancelled task must deliver neither metadata nor an error.
		assertEquals(List.of(), recorder.calls);
	}

	@Test
	public void fileTagsComeFromTheRetriever() throws Exception {
		String file = "/sdcard/Music/track.mp3";
		String remote = StationServer.url("/track.mp3");
		// The same four tags are checked for a local path and an HTTP URL.
		for (String uri : new String[] {file, remote}) {
			ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
			// no artist tag: the album artist stands in
			ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
			ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
			ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");

			Recorder recorder = new Recorder();
			UrlLoadTask task = new UrlLoadTask(recorder);
			task.execute(uri);
			await(task);

			assertEquals(List.of("tags"), recorder.calls);
			assertEquals("Song", recorder.info.getTitle());
			assertEquals("Band", recorder.info.getArtist());
			assertEquals("Album", recorder.info.getAlbum());
			assertEquals("1999", recorder.info.getYear());
		}
	}

	@Test
	public void assetTagsComeFromItsDescriptor() throws Exception {
		File file = File.createTempFile("asset", ".mp3");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The file holds 64 zero bytes. The descriptor below covers bytes 16 to 47, with
			// offset 16 and length 32.
			out.write(new byte[64]);
		}
		AssetFileDescriptor afd = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 16, 32);
		// The retriever data is keyed by the same descriptor, offset and length the task will
		// pass, so the shadow finds it.
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 16, 32);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Record");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");

		Recorder recorder = new Recorder();
		MetadataExtractTask task = new MetadataExtractTask(recorder);
		// a single descriptor, as the stations pass it
		task.execute(afd);
		await(task);

		assertEquals(List.of("tags"), recorder.calls);
		assertEquals("Singer", recorder.info.getArtist());
		assertEquals("Record", recorder.info.getAlbum());
		assertEquals("2001", recorder.info.getYear());
		// No title was registered for this source, so getTitle is null.
		assertNull(recorder.info.getTitle());
	}
}
