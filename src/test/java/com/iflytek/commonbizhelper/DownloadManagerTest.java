package com.iflytek.commonbizhelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.iflytek.apiserver.ApiServer;
import com.iflytek.commonbizhelper.download.DownloadCallback;
import com.iflytek.commonbizhelper.download.DownloadErrorMessages;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadProgressInfo;
import com.iflytek.commonbizhelper.download.DownloadRequest;
import com.iflytek.commonbizhelper.download.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ApiServer server;
	/**
	 * Callback events in arrival order; progress is logged as "current/total".
	 */
	private final List<String> events = new ArrayList<String>();
	private final DownloadCallback callback = new DownloadCallback() {
		@Override
		public void onDownloadStarted(DownloadRequest request, DownloadProgressInfo info) {
			events.add("start");
		}

		@Override
		public void onDownloadProgress(DownloadRequest request, long current, long total, DownloadProgressInfo info) {
			events.add(current + "/" + total);
		}

		@Override
		public void onDownloadFinished(DownloadRequest request, DownloadProgressInfo info) {
			events.add("done");
		}

		@Override
		public void onDownloadFailed(DownloadRequest request, int errorCode, DownloadProgressInfo info) {
			events.add("error " + errorCode);
		}
	};

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server, which is stopped in tearDown.
		server = ApiServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Starts the download, then idles the main looper until "done" or an error is logged, for at
	 * most 500 x 20 ms = 10 s. Callbacks posted to the main looper run only while it is idled.
	 */
	private void download(String url, String name) throws InterruptedException {
		DownloadTask task = new DownloadTask("3001", url, name, tmp.getRoot().getPath());
		DownloadManager.getInstance().start(RuntimeEnvironment.getApplication(), task, callback, null);
		// The toString check finds "error" inside any entry, whatever the error code is.
		for (int i = 0; i < 500 && !(events.contains("done") || events.toString().contains("error")); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void downloadsServerFileWithProgress() throws Exception {
		String url = server.host() + "media/music/3001.mp3";
		download(url, "3001.mp3");

		byte[] served;
		// Fetches the same file straight from the server, so the download can be compared byte for
		// byte.
		try (InputStream in = new URL(url).openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(new File(tmp.getRoot(), "3001.mp3").toPath()));
		assertEquals("start", events.get(0));
		// The last progress event before "done" reports the full size, e.g. "5000/5000".
		assertEquals(served.length + "/" + served.length, events.get(events.size() - 2));
		// More than four events means at least three progress events between "start" and "done",
		// so the file arrived in several chunks.
		assertTrue(events.size() > 4);
		assertEquals("done", events.get(events.size() - 1));
		// The manager is idle again once the finish callback has run.
		assertFalse(DownloadManager.getInstance().isDownloading());
	}

	@Test
	public void missingFileEndsInError() throws Exception {
		download(server.host() + "media/music/9999.mp3", "9999.mp3");

		// A file the server does not have ends in an HTTP error, and that error is the last event.
		assertEquals("error " + DownloadErrorMessages.ERROR_HTTP, events.get(events.size() - 1));
		assertFalse(events.contains("done"));
		// No partial file is left behind after the failure.
		assertFalse(new File(tmp.getRoot(), "9999.mp3").exists());
	}
}
