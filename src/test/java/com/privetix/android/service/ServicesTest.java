/*
 * Covers three app services in Robolectric. The special-zone service must keep a KEEP_RUNNING
 * message queued and ask to be started again when destroyed. AllConfigService must load the
 * offer-wall config into AdControler's singleton. HttpGetService must broadcast the fetched body
 * under the action of the intent that started it, and send nothing for an empty URL.
 */
package com.privetix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.privetix.android.AppTest;
import com.privetix.android.entity.PrivetixConfig;
import com.privetix.android.tools.thirdParty.AdControler;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class ServicesTest extends AppTest {

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void specialZoneServiceKeepsRunningAndRestartsItself() {
		ServiceController<PrivetixSpecialZoneService> controller = Robolectric.buildService(PrivetixSpecialZoneService.class,
				new Intent(app, PrivetixSpecialZoneService.class)).create().startCommand(0, 1);
		PrivetixSpecialZoneService service = controller.get();
		assertTrue(service.mHandler.hasMessages(service.KEEP_RUNNING));
		// Idling 40 seconds of main-looper time runs any delayed KEEP_RUNNING message due in that
		// span. One must still be queued afterwards, so handling the message must queue it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertTrue(service.mHandler.hasMessages(service.KEEP_RUNNING));
		controller.destroy();
		// After destroy, the next service start recorded on the application must be this same
		// service class.
		assertEquals(PrivetixSpecialZoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void allConfigServiceReadsInitConfig() {
		// A fresh config drops any value an earlier step left, so the wait passes only once the
		// service has set the points name.
		AdControler.getInstance().mPrivetixConfig = new PrivetixConfig();
		Robolectric.buildService(AllConfigService.class, new Intent(app, AllConfigService.class)).create().startCommand(0, 1);
		assertTrue(until(() -> "金币".equals(AdControler.getInstance().mPrivetixConfig.getJifenName())));
	}

	@Test
	public void httpGetServiceBroadcastsBodyUnderIncomingAction() {
		String url = "http://m.videoapp.example/api/mobileApp_action-getCardById_cid-1.html";
		Robolectric.buildService(HttpGetService.class, new Intent("cardLoaded").putExtra("url", url)).create().startCommand(0, 1);
		assertTrue(until(() -> !shadowOf(app).getBroadcastIntents().isEmpty()));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The newest broadcast is read, since the list holds every broadcast sent so far.
		Intent broadcast = sent.get(sent.size() - 1);
		assertEquals("cardLoaded", broadcast.getAction());
		assertTrue(broadcast.getStringExtra("httpGetContent").contains("DNF boss guide part 1"));

		int before = sent.size();
		Robolectric.buildService(HttpGetService.class, new Intent("cardLoaded").putExtra("url", "")).create().startCommand(0, 2);
		// The second start uses start id 2 and an empty URL. After until runs its full wait, the
		// broadcast count must be unchanged.
		until(() -> false);
		assertEquals(before, shadowOf(app).getBroadcastIntents().size());
	}
}
