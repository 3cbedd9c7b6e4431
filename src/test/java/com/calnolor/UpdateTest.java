/*
 * Exercises the plug-in's self-update. The portal stub is restarted on a temporary copy of its
 * catalog with versionCode raised to 2, and the plug-in is started. The next started activity is
 * taken as the install intent, and its file must equal the stub's package bytes. One test instead
 * runs a DownloadTask by itself with Wi-Fi off and checks the message its handler gets.
 */
package com.calnolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calnolor.cj.controller.TaskController;
import com.calnolor.cj.download.DownloadTask;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import portal.PortalStub;

/** J3: a newer version in the catalog is downloaded in ranges and handed to the installer. */
public class UpdateTest extends PortalTest {

	/** The portal, restarted with a newer version in its catalog; the plug-in started on it. */
	private Intent update(boolean ranges) throws Exception {
		// The old server is stopped before a new PortalStub starts its own; configure() then
		// points AppConfig at the new port and RSA key.
		portal.stop();
		Path catalog = Files.createTempFile("catalog", ".json");
		String text = new String(Files.readAllBytes(Paths.get("stubs/portal-catalog.json")), "UTF-8");
		// A plain text replace, so it works only while the catalog writes the field exactly as
		// "versionCode": 1.
		Files.write(catalog, text.replace("\"versionCode\": 1", "\"versionCode\": 2").getBytes("UTF-8"));
		portal = new PortalStub(catalog.toString());
		portal.configure();
		portal.setRanges(ranges);
		start("1001");
		return nextStarted();
	}

	@Test
	public void newerVersionIsDownloadedWholeAndInstalled() throws Exception {
		Intent install = update(true);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(portal.apk(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aServerThatIgnoresRangesGivesTheFileOnce() throws Exception {
		Intent install = update(false);
		assertArrayEquals(portal.apk(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aFailedDownloadTellsItsHandlerWithNoFile() throws Exception {
		setWifi(false);
		List<Message> got = new ArrayList<Message>();
		DownloadTask task = new DownloadTask(portal.baseUrl() + "apk/update.apk", Files.createTempFile("update", ".apk").toString());
		task.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) keeps a copy, since the looper recycles the original once
				// handleMessage returns.
				got.add(Message.obtain(msg));
			}
		});
		TaskController.execute(task);
		await(() -> !got.isEmpty());
		assertEquals(1, got.get(0).what);
		assertNull(got.get(0).obj);
	}
}
