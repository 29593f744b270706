/*
 * Runs DownloadFileService in Robolectric with a file name, URL and target directory, then checks
 * disk and started activities. A good URL must save the file under the external Download directory
 * and start an install view of it. A missing file must only show a failure toast. A name that
 * reaches outside the directory must write nothing and start nothing.
 */
package com.privetix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.privetix.android.AppTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DownloadFileServiceTest extends AppTest {

	Application app = RuntimeEnvironment.getApplication();
	String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";

	/** Started as LieyouActivity starts it for a download link. */
	void start(String fileName, String fileUrl) {
		Intent intent = new Intent(app, DownloadFileService.class).putExtra("fileName", fileName).putExtra("fileUrl", fileUrl)
				.putExtra("filePath", dir);
		// startCommand(0, 1) passes flags 0 and start id 1. The download completes later, which is
		// why each test waits on its effect instead of checking at once.
		Robolectric.buildService(DownloadFileService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void downloadsFileThenOpensInstall() throws Exception {
		start("dnfhelper.apk", "http://m.videoapp.example/download/dnfhelper.apk");
		assertTrue(until(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(dir, "dnfhelper.apk");
		assertEquals(file.getPath(), install.getData().getPath());
		assertEquals("PK-stand-in-apk", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void failedDownloadToastsAndNameOutsideDirIsRefused() {
		start("missing.apk", "http://m.videoapp.example/nothing/missing.apk");
		assertTrue(until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(new File(dir, "missing.apk").exists());

		// The ../ in the name would resolve one level above dir. The service must neither write
		// there nor start an install.
		start("../escape.apk", "http://m.videoapp.example/download/escape.apk");
		// A condition that never holds cannot end the wait early, so until runs its full span and
		// gives the service time to act before the absence checks.
		until(() -> false);
		assertFalse(new File(dir, "../escape.apk").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
