/*
 * Checks that a log-in made on the login screen is replayed when the application starts again, and
 * that a stored password the server turns down leaves no one logged in. It also checks that
 * logging out clears what is stored, so the next start logs in no one. restart clears only the
 * static login state and calls onCreate on the same application, so the shared preferences carry
 * over between starts.
 */
package com.privetix.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.privetix.android.AppTest;
import com.privetix.android.Listener.ExitLoginListener;
import com.privetix.android.R;
import com.privetix.android.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class PrivetixApplicationTest extends AppTest {

	@Test
	public void storedLoginLogsInAtNextStartAndNoneAfterLogOut() {
		PrivetixApplication app = (PrivetixApplication) RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.et_email)).setText("viewer@example.com");
		((EditText) login.findViewById(R.id.et_password)).setText("654321");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(until(login::isFinishing));

		restart(app);
		// The replayed log-in counts as complete only once the extra user info has also arrived.
		assertTrue(until(() -> PrivetixApplication.isLogined() && PrivetixApplication.userExtraInfo != null));
		assertEquals("202", PrivetixApplication.loginUserInfo.bid);

		// a wrong stored password: the log-in address answers it as failed and no one is logged in
		SharedPreferences sp = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
		sp.edit().putString("login_password", "00000000000000000000000000000000").commit();
		// Clearing the log first means only this start's failure message can end the wait.
		ShadowLog.clear();
		restart(app);
		assertTrue(until(() -> ShadowLog.getLogsForTag("PrivetixApplication").stream().anyMatch(log -> "login failed".equals(log.msg))));
		assertFalse(PrivetixApplication.isLogined());

		new ExitLoginListener(login).onClick(new View(login));
		assertFalse(PrivetixApplication.isLogined());
		assertFalse(sp.getBoolean("is_logined_last_time", true));
		assertEquals("", sp.getString("login_account", null));
		assertEquals("", sp.getString("login_password", null));

		restart(app);
		// When nothing should happen there is no event to wait for, so the test waits two seconds,
		// ignoring until's result, before checking that no one was logged in.
		long end = System.currentTimeMillis() + 2000;
		until(() -> System.currentTimeMillis() > end);
		assertFalse(PrivetixApplication.isLogined());
		assertNull(PrivetixApplication.loginUserInfo);
	}

	/** The next start of the app: no one logged in in memory, the stored preferences kept. */
	private static void restart(PrivetixApplication app) {
		PrivetixApplication.setLogined(false);
		PrivetixApplication.loginUserInfo = null;
		PrivetixApplication.userExtraInfo = null;
		app.onCreate();
	}
}
