/*
 * Drives the recommended-apps screen against the test backend. The first test checks the listed
 * app, taps its download button, inspects the DownloadManager request it queues, and, after a
 * completion broadcast, checks the install Intent the app starts. The second test empties the
 * backend's app list and expects the error panel. open() builds the activity with the same menu
 * extra the side menu passes, so both tests start from that path. The app list is the backend's
 * shared data, so the second test restores it in a finally block for later tests.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.entity.ChoutiInfo;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

public class RecommendInstallActivityTest extends AppTest {

	/** Opened as the side menu's type-4 entry opens it. */
	static RecommendInstallActivity open() throws Exception {
		// The menu entry has type 4 and an empty url, and it travels to the activity under the
		// menuInfo extra.
		ChoutiInfo menu = new ChoutiInfo(new JSONObject().put("name", "推荐").put("type", "4").put("url", ""));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendInstallActivity.class).putExtra("menuInfo", menu);
		return Robolectric.buildActivity(RecommendInstallActivity.class, intent).setup().get();
	}

	@Test
	public void listsAppsAndDownloadEndsInInstall() throws Exception {
		RecommendInstallActivity activity = open();
		// The app list arrives asynchronously, so the test waits until the download button exists
		// before reading the app name.
		assertTrue(until(() -> activity.findViewById(R.id.btn_download) != null));
		TextView name = (TextView) activity.findViewById(R.id.tv_app_name);
		assertEquals("DNF helper", name.getText().toString());

		activity.findViewById(R.id.btn_download).performClick();
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(manager);
		assertEquals(1, downloads.getRequestCount());
		// The activity keeps each queued download's id in private preferences, keyed by the APK
		// URL; a missing entry yields -1.
		long id = activity.getSharedPreferences("APK_DOWNLOAD_IDS", Context.MODE_PRIVATE).getLong("http://m.videoapp.example/download/dnfhelper.apk", -1);
		DownloadManager.Request request = downloads.getRequest(id);
		assertEquals("http://m.videoapp.example/download/dnfhelper.apk", shadowOf(request).getUri().toString());

		// The request is marked successful before completion is broadcast, so the receiver sees a
		// finished download, and that is what leads to the install Intent.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getDataString().endsWith("dnfhelper.apk"));
	}

	@Test
	public void noAppsShowsErrorPanel() throws Exception {
		@SuppressWarnings("unchecked")
		List<Object> apps = (List<Object>) BackendServer.start().data().get("apps");
		// apps is the backend's live list, so this copy keeps its entries for the restore in
		// finally.
		List<Object> kept = new ArrayList<Object>(apps);
		apps.clear();
		try {
			RecommendInstallActivity activity = open();
			assertTrue(until(() -> activity.findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE));
		} finally {
			apps.addAll(kept);
		}
	}
}
