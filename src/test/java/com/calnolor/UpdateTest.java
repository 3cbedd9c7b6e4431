package com.calnolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import portal.PortalStub;

/** J3: a newer version in the catalog is downloaded in ranges and handed to the installer. */
public class UpdateTest extends PortalTest {

	@Test
	public void newerVersionIsDownloadedWholeAndInstalled() throws Exception {
		portal.stop();
		Path catalog = Files.createTempFile("catalog", ".json");
		String text = new String(Files.readAllBytes(Paths.get("stubs/portal-catalog.json")), "UTF-8");
		Files.write(catalog, text.replace("\"versionCode\": 1", "\"versionCode\": 2").getBytes("UTF-8"));
		portal = new PortalStub(catalog.toString());
		portal.configure();
		start("1001");
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(portal.apk(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
