/*
 * Tests the background login services against BackendServer, with the static login state reset
 * before each test. With a stored account marked as logged in last time, LoginService must log in,
 * fill the static login and extra user info, and set the site cookie. With nothing stored, nothing
 * must change. The two extra-info services must store the money and picture fields the server
 * returns for bid 201 or 202, and for bid 999 an empty money field.
 */
package com.privetix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.CookieManager;

import com.privetix.android.AppTest;
import com.privetix.android.base.PrivetixApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginServiceTest extends AppTest {

	@Before
	public void loggedOut() {
		PrivetixApplication.setLogined(false);
		PrivetixApplication.loginUserInfo = null;
		// userExtraInfo is cleared too, because each test waits for it to become non-null as the
		// sign that a service finished.
		PrivetixApplication.userExtraInfo = null;
	}

	@Test
	public void storedAccountLogsInInTheBackground() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the stored account is in place before the service
		// reads it.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("login_account", "tester@example.com")
				.putString("login_password", "e14fcd72fc01736928c70c08a0328de5")
				.putBoolean("is_logined_last_time", true)
				.putLong("last_login_time", System.currentTimeMillis()).commit();
		// as IntentService does: onHandleIntent on a worker looper that quits once it returns
		LoginService service = Robolectric.buildService(LoginService.class).create().get();
		// The service is driven by hand rather than through startCommand. Quitting the worker
		// after onHandleIntent returns ends the thread once the work is done.
		HandlerThread worker = new HandlerThread("LoginService");
		worker.start();
		new Handler(worker.getLooper()).post(() -> {
			service.onHandleIntent(new Intent(app, LoginService.class));
			worker.quit();
		});
		assertTrue(until(() -> PrivetixApplication.userExtraInfo != null));
		// The short pause lets any work still running after userExtraInfo is set finish before the
		// login flag, user info and cookie are checked.
		Thread.sleep(200);
		assertFalse(PrivetixApplication.isQQLogin);
		assertFalse(sentInPlain("m.videosite.example/login.php"));
		assertTrue(PrivetixApplication.isLogined());
		assertEquals("201", PrivetixApplication.loginUserInfo.bid);
		assertEquals("100", PrivetixApplication.userExtraInfo.money);
		// The cookie holding bid 201 shows that the login answer's Set-Cookie headers reached
		// CookieManager.
		assertTrue(CookieManager.getInstance().getCookie("videosite.example").contains("b=201"));
	}

	@Test
	public void noStoredAccountNoLogin() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(LoginService.class, new Intent(app, LoginService.class)).create().startCommand(0, 1);
		// Nothing is awaited here: until keeps polling the clock for two seconds, so a login would
		// have time to land before the checks that none happened.
		long end = System.currentTimeMillis() + 2000;
		until(() -> System.currentTimeMillis() > end);
		assertFalse(PrivetixApplication.isLogined());
		assertNull(PrivetixApplication.loginUserInfo);
	}

	@Test
	public void extraInfoServicesStoreWhatTheyGet() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, RequestUserExtraInfoService.class);
		intent.putExtra("nickName", "tester");
		intent.putExtra("bid", "201");
		intent.putExtra("vipLevel", "2");
		Robolectric.buildService(RequestUserExtraInfoService.class, intent).create().startCommand(0, 1);
		assertTrue(until(() -> PrivetixApplication.userExtraInfo != null));
		assertEquals("100", PrivetixApplication.userExtraInfo.money);
		assertEquals("http://m.videoapp.example/pic/u201.jpg", PrivetixApplication.userExtraInfo.normalPic);

		// Reset before each run so the next wait is satisfied only by the service that run starts.
		PrivetixApplication.userExtraInfo = null;
		Intent intent2 = new Intent(app, RequestUserExtraInfoService2.class);
		intent2.putExtra("bid", "202");
		Robolectric.buildService(RequestUserExtraInfoService2.class, intent2).create().startCommand(0, 1);
		assertTrue(until(() -> PrivetixApplication.userExtraInfo != null));
		assertEquals("0", PrivetixApplication.userExtraInfo.money);

		PrivetixApplication.userExtraInfo = null;
		// The same intent object is reused with only the bid replaced, so just that extra differs
		// from the run before.
		intent2.putExtra("bid", "999");
		Robolectric.buildService(RequestUserExtraInfoService2.class, intent2).create().startCommand(0, 1);
		assertTrue(until(() -> PrivetixApplication.userExtraInfo != null));
		assertEquals("", PrivetixApplication.userExtraInfo.money);
	}
}
