/*
 * Tests the settings list reached the way the app reaches it. The splash runs first, its started
 * Intent builds MainActivity_RadioTab, and that screen is used to build MySettingsActivity, whose
 * ListView rows are built and clicked by position. offerNewVersion adds or removes the entry that
 * newVersion builds in BackendServer's update list, under the server's lock, and the update test
 * removes it again in finally. Row 0 checks for updates, row 1 clears caches, row 2 opens the
 * complaint page and row 3 the about page.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.service.DownloadFileService;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MySettingsActivityTest extends AppTest {

	/** The app's singletons outlive a test: the next test's app start must not find the wall switched on. */

	private MySettingsActivity settings;
	private ListView list;

	/**
	 * Going through the splash first lets its init load finish before the settings screen opens.
	 */
	private void openSettings() {
		PrivetixSplashActivity splash = Robolectric.buildActivity(PrivetixSplashActivity.class).setup().get();
		assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
		MainActivity_RadioTab main = Robolectric.buildActivity(MainActivity_RadioTab.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		settings = Robolectric.buildActivity(MySettingsActivity.class, new Intent(main, MySettingsActivity.class)).setup().get();
		list = (ListView) settings.findViewById(R.id.lv_settings);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private void click(int position) {
		// performItemClick is given a freshly built row for the clicked position, with 0 as the
		// id.
		list.performItemClick(row(position), position, 0);
	}

	/** Adds (or takes back) a version newer than the installed one to the stand-in's update list. */
	@SuppressWarnings("unchecked")
	static void offerNewVersion(Map<String, Object> version, boolean offer) throws Exception {
		BackendServer server = BackendServer.start();
		synchronized (server) {
			List<Object> versions = (List<Object>) server.data().get("update");
			if (offer) {
				// Inserted at index 0 so it is the first entry of the update list.
				versions.add(0, version);
			} else {
				// The same Map that was added is passed back, so List.remove(Object) finds it by
				// equals.
				versions.remove(version);
			}
		}
	}

	static Map<String, Object> newVersion() {
		Map<String, Object> version = new LinkedHashMap<String, Object>();
		// shortversion 1.1 ends up in the dialog's update text and notes in its detail line, as
		// the test below asserts.
		version.put("version", 2L);
		version.put("shortversion", "1.1");
		version.put("notes", "Faster loading");
		return version;
	}

	@Test
	public void checkUpdateShowsDialogAndDownloads() throws Exception {
		Map<String, Object> version = newVersion();
		offerNewVersion(version, true);
		try {
			openSettings();
			assertTrue(until(() -> row(0).findViewById(R.id.iv_has_update_icon).getVisibility() == View.VISIBLE));
			click(0);
			// The condition is always true and the result is ignored, so only what until does
			// before returning matters here.
			until(() -> true);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本1.1，是否更新？", ((TextView) dialog.findViewById(R.id.tv_update_info)).getText().toString());
			assertEquals("Faster loading", ((TextView) dialog.findViewById(R.id.tv_update_detail_info)).getText().toString());
			// The empty loop drains services started earlier, so the next getNextStartedService
			// returns the one the OK button starts.
			while (shadowOf(settings).getNextStartedService() != null) {
			}
			dialog.findViewById(R.id.btn_ok).performClick();
			Intent download = shadowOf(settings).getNextStartedService();
			assertEquals(DownloadFileService.class.getName(), download.getComponent().getClassName());
			// The download URL and file name are fixed values; the offered version entry carries
			// neither.
			assertEquals("https://update.games.example/?format=apk", download.getStringExtra("fileUrl"));
			assertEquals("Privetix.apk", download.getStringExtra("fileName"));
		} finally {
			offerNewVersion(version, false);
		}
	}

	@Test
	public void checkUpdateWithoutNewVersionSaysNewest() {
		openSettings();
		until(() -> true);
		// Without the extra version, row 0 shows no update icon.
		assertEquals(View.GONE, row(0).findViewById(R.id.iv_has_update_icon).getVisibility());
		click(0);
		assertTrue(until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aboutAndComplainEntriesOpenTheirPages() {
		openSettings();
		// Exactly four rows, so click positions 0 to 3 cover the whole list.
		assertEquals(4, list.getAdapter().getCount());
		click(2);
		assertEquals(ComplainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click(3);
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(LieyouActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("http://m.app.example/mobile/xifen/about_action-index.html", about.getStringExtra("baseUrl"));
		assertEquals("关于", about.getStringExtra("title"));
	}

	@Test
	public void cleanCacheDeletesTheFiles() throws Exception {
		openSettings();
		// One file goes in a subdirectory of the cache dir and one in the files dir. Clearing must
		// remove both files and the emptied images directory as well.
		File cached = new File(settings.getCacheDir(), "images/a.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		File stored = new File(settings.getFilesDir(), "menu.json");
		assertTrue(stored.createNewFile());
		click(1);
		assertTrue(until(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(cached.exists());
		assertFalse(cached.getParentFile().exists());
		assertFalse(stored.exists());
	}
}
