/*
 * Checks the manifest's receiver routing. Boot completed, package replaced and download complete
 * broadcasts must each match the expected receiver class among the receivers Robolectric lists for
 * that intent.
 */
package com.privetix.android.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;

import com.privetix.android.AppTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SystemStartReceiverTest extends AppTest {

	static boolean delivered(Intent intent, Class<?> receiver) {
		// The intent is matched against the app's registered receivers without being delivered, so
		// no receiver code runs.
		List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent);
		for (BroadcastReceiver r : receivers) {
			if (receiver.isInstance(r)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void manifestRoutesSystemBroadcasts() {
		assertTrue(delivered(new Intent(Intent.ACTION_BOOT_COMPLETED), SystemStartReceiver.class));
		assertTrue(delivered(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.privetix.android")), AppUpdatedReceiver.class));
		assertTrue(delivered(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE), DownloadOnCompleteReceiver.class));
	}
}
