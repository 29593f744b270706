/*
 * Tests the log-in screen reached three ways: through LoginListener, through OpenLoginListener,
 * and through a plain Intent. submit fills the account and password fields and presses btn_login
 * on a new or an existing LoginActivity. assertPageLoaded checks that a button opened
 * WebViewActivity for a result with the expected baseUrl and that the page loaded it. A good
 * log-in must store the account in shared preferences, set the site cookie, fill
 * PrivetixApplication's static user state, return a result and send LOGIN_ACTION. A wrong password
 * or empty field keeps the screen open. A sign-in link caught by the web page's client hands the
 * account back through the activity result.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.privetix.android.AppTest;
import com.privetix.android.Listener.LoginListener;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.listener.OpenLoginListener;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

	/**
	 * All three static user fields are cleared so that isLogined and the user objects checked
	 * below come only from this test's log-in.
	 */
	@Before
	public void loggedOut() {
		PrivetixApplication.setLogined(false);
		PrivetixApplication.loginUserInfo = null;
		PrivetixApplication.userExtraInfo = null;
	}

	@Test
	public void loginStoresAccountSyncsCookiesAndReturns() {
		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		new LoginListener(menu).onClick(new View(menu));
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

		LoginActivity login = submit(intent, "tester@example.com", "123456");
		// A successful log-in finishes the screen, so isFinishing marks the point where the log-in
		// work is done.
		assertTrue(until(login::isFinishing));
		assertFalse(sentInPlain("m.gamevideo.example/login.php"));
		SharedPreferences sp = login.getSharedPreferences(login.getPackageName(), Context.MODE_PRIVATE);
		assertEquals("tester@example.com", sp.getString("login_account", null));
		// The stored password differs from the typed 123456, and the test pins the stored form
		// exactly.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", sp.getString("login_password", null));
		assertTrue(sp.getBoolean("is_logined_last_time", false));
		assertTrue(CookieManager.getInstance().getCookie("gamevideo.example").contains("b=201"));
		assertTrue(PrivetixApplication.isLogined());
		assertEquals("tester", PrivetixApplication.loginUserInfo.nickname);
		assertEquals("100", PrivetixApplication.userExtraInfo.money);
		assertEquals("2", PrivetixApplication.vipLevel);
		assertEquals(101, shadowOf(login).getResultCode());
		assertEquals(0, shadowOf(login).getResultIntent().getIntExtra("code", -1));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast is taken, since earlier ones may have been sent during setup; only
		// the last one must be the log-in notice.
		Intent broadcast = sent.get(sent.size() - 1);
		assertEquals("LOGIN_ACTION", broadcast.getAction());
		assertTrue(broadcast.getBooleanExtra("loginResult", false));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndEmptyFieldsAreRefused() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		LoginActivity login = submit(intent, "viewer@example.com", "wrong-password");
		// The toast shows the server's error text unchanged, so the test waits for that exact
		// string.
		assertTrue(until(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		assertFalse(PrivetixApplication.isLogined());

		// The same screen is reused. The empty-field checks are asserted right after the click
		// without waiting, so the toast must appear synchronously on the click.
		submit(login, "", "123456");
		assertEquals(login.getString(R.string.slidingmenu_please_input_account), ShadowToast.getTextOfLatestToast());
		submit(login, "viewer@example.com", "");
		assertEquals(login.getString(R.string.slidingmenu_please_input_password), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void qqLoginAndForgottenPasswordOpenTheirPages() throws Exception {
		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		new OpenLoginListener(menu).onClick(new View(menu));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

		login.findViewById(R.id.ll_qq_login).performClick();
		// The expected URL is compared as one whole string, including its embedded refURL.
		WebViewActivity qq = assertPageLoaded(login, "http://m.videoportal.example/login.php?action=todirect&refURL=http://m.videoportal.example/mobile/login.php?action=qqstatus");
		login.findViewById(R.id.tv_forget_password).performClick();
		assertPageLoaded(login, "http://www.gamevideo.example/getpass.php?from=android&privetixMobile=android");
		assertFalse(PrivetixApplication.isLogined());

		// the site's sign-in callback on the QQ page hands the account back, and the log-in screen logs it in
		WebView page = (WebView) qq.findViewById(R.id.mWebView);
		String account = new JSONObject().put("code", 1).put("b", "201").put("n", "tester").put("wvp", "2").toString();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "videoportal-vw://qqlogin/" + URLEncoder.encode(account, "UTF-8"));
		// The web page answers the link with result code 102 and a result Intent, which are then
		// handed to LoginActivity by hand.
		assertEquals(102, shadowOf(qq).getResultCode());
		shadowOf(login).receiveResult(qq.getIntent(), 102, shadowOf(qq).getResultIntent());
		assertTrue(until(login::isFinishing));
		assertTrue(PrivetixApplication.isLogined());
		assertEquals("201", PrivetixApplication.loginUserInfo.bid);
		// money is filled even though the link carried no such field.
		assertEquals("100", PrivetixApplication.userExtraInfo.money);
	}

	private static WebViewActivity assertPageLoaded(LoginActivity login, String url) {
		// Each click is expected to start one activity for a result, and these are read in order,
		// so the first call gets the page the first click opened.
		Intent page = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("baseUrl"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());
		return web;
	}

	/**
	 * Builds and fully sets up a LoginActivity from the Intent, then submits on it.
	 */
	static LoginActivity submit(Intent intent, String account, String password) {
		return submit(Robolectric.buildActivity(LoginActivity.class, intent).setup().get(), account, password);
	}

	/**
	 * Used on a live screen to try several inputs in a row; setText replaces what the fields held
	 * before.
	 */
	static LoginActivity submit(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.et_email)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}
}
