/*
 * Covers the update flow. With a newer version offered by the backend, app start leads to
 * UpdateActivityHor, whose OK button starts DownloadFileService. The finished download then opens
 * the package installer on the saved APK. The offer is set and withdrawn through
 * MySettingsActivityTest's helpers, and is withdrawn in finally so later app starts find no
 * update. The second test hands the activity an unparsable version list and an ascending list
 * directly, to check that it still opens and shows the newest notes first.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.service.DownloadFileService;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UpdateActivityHorTest extends AppTest {

	/** The app's singletons outlive a test: the next test's app start must not find the wall switched on. */

	/** The next started activity that matches, others skipped. */
	private static Intent nextStarted(String className, String action) {
		// A one-element array lets the lambda store the match, since locals a lambda captures must
		// be effectively final.
		Intent[] found = new Intent[1];
		until(() -> {
			Intent next;
			// Consumes started activities in order, dropping any that do not match, until one
			// matches by action or by component class; callers pass "-" for the criterion they do
			// not use.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (action.equals(next.getAction()) || next.getComponent() != null
						&& className.equals(next.getComponent().getClassName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	@Test
	public void startCheckShowsNewVersionThenDownloadsAndInstalls() throws Exception {
		Map<String, Object> version = MySettingsActivityTest.newVersion();
		MySettingsActivityTest.offerNewVersion(version, true);
		try {
			PrivetixSplashActivity splash = Robolectric.buildActivity(PrivetixSplashActivity.class).setup().get();
			assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
			// Building the main screen from the splash's Intent is what leads to the update screen
			// being started.
			Robolectric.buildActivity(MainActivity_RadioTab.class, shadowOf(splash).getNextStartedActivity()).setup();
			Intent updateIntent = nextStarted(UpdateActivityHor.class.getName(), "-");
			assertEquals("https://update.example/?format=apk", updateIntent.getStringExtra("url"));

			UpdateActivityHor update = Robolectric.buildActivity(UpdateActivityHor.class, updateIntent).setup().get();
			// The title shows short version 1.1 and version code 2 of the offered release.
			assertEquals("发现新版本1.1 (2)", ((TextView) update.findViewById(R.id.alert_msg_title)).getText().toString());
			String notes = ((TextView) update.findViewById(R.id.alert_msg)).getText().toString();
			// Notes of every listed version appear, with the installed one marked; the assertion
			// message prints the notes on failure.
			assertTrue(notes, notes.contains("Faster loading") && notes.contains("Version 1.0 (1): [INSTALLED]"));
			// Empties the queue of services started during setup, so the service read after the
			// tap is the download.
			while (shadowOf(update).getNextStartedService() != null) {
			}
			update.findViewById(R.id.alert_btnok).performClick();
			assertTrue(update.isFinishing());
			Intent download = shadowOf(update).getNextStartedService();
			assertEquals(DownloadFileService.class.getName(), download.getComponent().getClassName());

			// Runs the service's work directly with start id 1; it is expected to write the APK
			// and start the installer.
			Robolectric.buildIntentService(DownloadFileService.class, download).create().startCommand(0, 1);
			Intent install = nextStarted("-", Intent.ACTION_VIEW);
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The file named in the install Intent is read back, to check the downloaded bytes
			// reached disk under that name.
			File apk = new File(install.getData().getPath());
			assertEquals("Privetix.apk", apk.getName());
			assertEquals("PK-stand-in-apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		} finally {
			MySettingsActivityTest.offerNewVersion(version, false);
		}
	}

	@Test
	public void unreadableVersionListOpensAndNewestNotesComeFirst() {
		Intent bad = new Intent(RuntimeEnvironment.getApplication(), UpdateActivityHor.class)
				.putExtra("json", "not a version list").putExtra("url", "https://update.example/?format=apk");
		UpdateActivityHor update = Robolectric.buildActivity(UpdateActivityHor.class, bad).setup().get();
		// An unparsable list leaves the version fields empty, so nothing appears between the
		// parentheses, but the screen still opens.
		assertEquals("发现新版本 ()", ((TextView) update.findViewById(R.id.alert_msg_title)).getText().toString());

		Intent ascending = new Intent(RuntimeEnvironment.getApplication(), UpdateActivityHor.class)
				.putExtra("json", "[{\"version\":1,\"shortversion\":\"1.0\",\"notes\":\"old\"},"
						+ "{\"version\":2,\"shortversion\":\"1.1\",\"notes\":\"new\"}]")
				.putExtra("url", "https://update.example/?format=apk");
		UpdateActivityHor sorted = Robolectric.buildActivity(UpdateActivityHor.class, ascending).setup().get();
		String notes = ((TextView) sorted.findViewById(R.id.alert_msg)).getText().toString();
		// The input lists the oldest version first, yet the notes must begin with version 2's
		// text, so the activity orders versions newest first.
		assertTrue(notes, notes.startsWith("更新说明:new"));
	}
}
