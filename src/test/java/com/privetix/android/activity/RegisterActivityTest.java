/*
 * Covers sign-up started from the login screen through to a logged-in user, and the register
 * form's refusals. The first test opens RegisterActivity from the login screen's register button
 * under request code 201 and fills the form. It expects result 103 with email and password extras,
 * then feeds that result back to LoginActivity, which logs in and finishes. fill() mimics leaving
 * a field, because the form validates a field when it loses focus. Checks against taken values
 * wait for backend replies. The last test types the password without a focus change, to show the
 * length check also runs on submit.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {

	@Test
	public void signUpReturnsAccountThatLogsIn() {
		// The application's login state outlives a test, so it is reset before the flow begins.
		PrivetixApplication.setLogined(false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		login.findViewById(R.id.btn_register).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
		// The login screen waits for the register screen's answer under request code 201.
		assertEquals(201, started.requestCode);

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		fill(register, R.id.et_email, "newcomer@example.com");
		fill(register, R.id.et_password, "secret77");
		fill(register, R.id.et_nickname, "newcomer");
		((CheckBox) register.findViewById(R.id.cb_aggree)).setChecked(true);
		register.findViewById(R.id.btn_register).performClick();
		assertTrue(until(register::isFinishing));
		// 103 is the result code returned for a finished sign-up, and the same code is replayed to
		// the login screen below.
		assertEquals(103, shadowOf(register).getResultCode());
		assertFalse(sentInPlain("www.videoshare.example/api/mobile.php"));
		Intent result = shadowOf(register).getResultIntent();
		assertEquals("newcomer@example.com", result.getStringExtra("email"));
		assertEquals("secret77", result.getStringExtra("passWord"));

		// Hands the result back as the framework would, so the login screen logs in with the new
		// email and password.
		shadowOf(login).receiveResult(started.intent, 103, result);
		assertTrue(until(login::isFinishing));
		// The nickname is read from the logged-in user info, which shows the login used the newly
		// created account.
		assertEquals("newcomer", PrivetixApplication.loginUserInfo.nickname);
	}

	@Test
	public void takenNameAndEmailAndEmptyFieldsAreRefused() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// With every field empty, the first check to fail is the email one.
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.register_activity_please_input_email), ShadowToast.getTextOfLatestToast());

		fill(register, R.id.et_email, "tester@example.com");
		fill(register, R.id.et_password, "123456");
		fill(register, R.id.et_nickname, "tester");
		TextView emailError = (TextView) register.findViewById(R.id.tv_email_error);
		TextView nickNameError = (TextView) register.findViewById(R.id.tv_nickname_error);
		// The email and nickname typed here already exist in the backend data, so both error
		// labels appear once its asynchronous replies arrive.
		assertTrue(until(() -> emailError.getVisibility() == View.VISIBLE && nickNameError.getVisibility() == View.VISIBLE));
		assertEquals(register.getString(R.string.register_activity_email_already_register), emailError.getText().toString());
		assertEquals("昵称已被使用", nickNameError.getText().toString());

		((CheckBox) register.findViewById(R.id.cb_aggree)).setChecked(true);
		register.findViewById(R.id.btn_register).performClick();
		// Submitting repeats the pending email error as a toast and keeps the form open.
		assertEquals(emailError.getText().toString(), ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
	}

	/** Types into a field and leaves it, as the user moving to the next field does. */
	private static void fill(RegisterActivity register, int id, String text) {
		EditText field = (EditText) register.findViewById(id);
		field.setText(text);
		// The listener is called directly because setText does not move focus, and the activity
		// validates a field when it loses focus.
		field.getOnFocusChangeListener().onFocusChange(field, false);
	}

	@Test
	public void shortPasswordTypedLastIsRefused() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(register, R.id.et_email, "shortpw@example.com");
		fill(register, R.id.et_nickname, "shortpw");
		((EditText) register.findViewById(R.id.et_password)).setText("123");
		((CheckBox) register.findViewById(R.id.cb_aggree)).setChecked(true);
		// The three-character password got no focus change, so only the check made on submit can
		// catch it.
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.register_activity_wrong_password_length), ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
	}
}
