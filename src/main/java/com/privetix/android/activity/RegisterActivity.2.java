/*
 * Collects an email, password and nickname, checks them locally, and posts a signup request.
 * onCreate adds the form layout to the base activity's container, binds the widgets, attaches
 * click and focus listeners, then puts a custom back-and-title view in the action bar; listeners
 * can only be attached after the binding step has filled the fields. checkEmail and checkNickname
 * send one value to a server check and hand the reply to a callback built with this activity.
 * Pressing register runs validateInput, which also refuses while any error label holds text, and
 * only then builds and posts the signup payload.
 */
package com.privetix.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.util.BrowserUtil;
import com.privetix.android.util.CryptoUtil;
import com.privetix.android.util.InputUtils;
import com.privetix.android.util.Logger;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the back button, register button and terms link; onClick
 * dispatches by view id.
 */
public class RegisterActivity extends BaseSherlockActivity2 implements
		View.OnClickListener {
	private static final String TAG = "RegisterActivity";
	private ImageButton backButton;
	EditText emailEdit;
	EditText passwordEdit;
	EditText nicknameEdit;
	/**
	 * Error labels whose text, when non-empty, blocks registration in validateInput and becomes
	 * the toast message.
	 */
	TextView emailError;
	TextView passwordError;
	TextView nicknameError;
	private CheckBox agreeCheckBox;
	private Button registerButton;
	private TextView protocolView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		umengPageDisabled = false;
		pageName = "RegisterActivity";
		View contentView = View.inflate(this, R.layout.activity_register, null);
		// The base activity supplies the root container, and the form is added into it, so the
		// findViewById calls that follow find the form's widgets through the activity's hierarchy.
		RelativeLayout rl_container = (RelativeLayout) this
				.findViewById(R.id.root_activity_view_container);
		rl_container.addView(contentView);

		// Binding must come before initListeners, which uses the bound widgets directly.
		initExitDialog2();
		initListeners();
		createExitPopup();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void createExitPopup() {

		View views = LayoutInflater.from(this).inflate(
				R.layout.actionbar_customview_register, null);
		backButton = (ImageButton) views.findViewById(R.id.ibtn_back);
		TextView title = ((TextView) views.findViewById(R.id.tv_title));
		title.setText(getString(R.string.register_activity_actionbar_title));
		backButton.setOnClickListener(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(views);
	}

	/**
	 * Binds the form widgets to fields; nothing here creates a dialog.
	 */
	private void initExitDialog2() {
		emailEdit = (EditText) findViewById(R.id.et_email);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		nicknameEdit = (EditText) findViewById(R.id.et_nickname);
		emailError = (TextView) findViewById(R.id.tv_email_error);
		passwordError = (TextView) findViewById(R.id.tv_password_error);
		nicknameError = (TextView) findViewById(R.id.tv_nickname_error);
		registerButton = (Button) findViewById(R.id.btn_register);
		agreeCheckBox = (CheckBox) findViewById(R.id.cb_aggree);
		protocolView = (TextView) findViewById(R.id.tv_privetix_service_protocol);
	}

	private void initListeners() {
		registerButton.setOnClickListener(this);
		protocolView.setOnClickListener(this);
		emailEdit.setOnFocusChangeListener(new RegisterEmailFocusListener(this));
		passwordEdit.setOnFocusChangeListener(new RegisterPasswordFocusListener(this));
		nicknameEdit.setOnFocusChangeListener(new RegisterNicknameFocusListener(this));
	}
	protected void checkNickname(String name) {
		// JSONObject.quote wraps the value in quotes and escapes it, so a nickname a"b yields
		// {"nickname":"a\"b"}; that object is then URL-encoded into the metadata query parameter.
		String url = "http://www.gamevideo.example/bus/urs/usercheck.php?metadata="
				+ URLEncoder.encode("{\"nickname\":" + JSONObject.quote(name) + "}");
		Logger.log(TAG, url);
		// There is no form body: the data travels in the query string, and the reply goes to
		// NicknameCheckCallback.
		HttpClient2.post(url, null, new NicknameCheckCallback(this));
	}

	protected void checkEmail(String email) {
		// Same scheme as checkNickname but under an email key; the reply goes to
		// EmailCheckCallback.
		String url = "http://www.gamevideo.example/bus/urs/usercheck.php?metadata="
				+ URLEncoder.encode("{\"email\":" + JSONObject.quote(email) + "}");
		Logger.log(TAG, url);
		HttpClient2.post(url, null, new EmailCheckCallback(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log(TAG, "onPause");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.btn_register:
			register2();
			break;
		case R.id.tv_privetix_service_protocol:
			BrowserUtil.openUrl(this, "http://www.gamevideo.example/about/srv.html");
			break;
		default:
			break;
		}
	}

	private void register2() {
		// The keyboard is hidden whether or not validation then passes.
		InputUtils.hideInput(RegisterActivity.this);
		if (validateInput()) {
			// Values are trimmed exactly as validateInput trimmed them, so the text that was
			// checked is the text sent.
			final String regEmail = emailEdit.getText().toString().trim();
			final String regPassword = passwordEdit.getText().toString().trim();
			String regNickname = nicknameEdit.getText().toString().trim();
			JSONObject obj = new JSONObject();
			try {
				// The same "10" is appended to the encoded value inside encryptKey.
				obj.put("type", "10");
				obj.put("nickname", regNickname);
				// Only the CryptoUtil.encode form of the password is put in the payload, taken
				// from the default-charset bytes of the trimmed text.
				obj.put("password", CryptoUtil.encode(regPassword.getBytes()));
				obj.put("login", regEmail);
				// The key depends on the trimmed email alone, the same value sent as login.
				obj.put("key", encryptKey(regEmail));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "https://www.gamevideo.example/api/mobile.php?action=signup";
			// Unlike the check requests, signup sends its payload as a metadata form parameter to
			// an HTTPS endpoint.
			com.c.a.a.j params = new com.c.a.a.j("metadata", obj.toString());

			Logger.log(TAG, url);
			// The callback receives the trimmed email and the unencoded password along with the
			// activity.
			HttpClient2.post(url, params, new RegisterCallback(this, regEmail,
					regPassword));
		}
	}

	/**
	 * Signup key: hash of the login with a salt and "10" appended, three
	 * character pairs swapped, then hashed again.
	 */
	private String encryptKey(String reqEmail) {
		String key = reqEmail + "SIGNUP_SALT_PLACEHOLDER";
		key = CryptoUtil.encode(key.getBytes());
		key += "10";
		// The swaps index up to position 30, so the encoded text plus "10" must have at least 31
		// characters or an ArrayIndexOutOfBoundsException is thrown.
		char[] chars = key.toCharArray();
		char temp;
		// The pairs (1,5), (2,30) and (15,3) share no index, so the order of the three swaps does
		// not change the result.
		temp = chars[1];
		chars[1] = chars[5];
		chars[5] = temp;
		temp = chars[2];
		chars[2] = chars[30];
		chars[30] = temp;
		temp = chars[15];
		chars[15] = chars[3];
		chars[3] = temp;
		// The swapped characters are rebuilt into a string and encoded again from its
		// default-charset bytes.
		String finalKey = CryptoUtil.encode((new String(chars)).getBytes());
		return finalKey;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one toast: empty email, empty
	 * password, password length, empty nickname, the three error labels, then the terms checkbox.
	 */
	private boolean validateInput() {
		String inputEmail = emailEdit.getText().toString().trim();
		String inputPassword = passwordEdit.getText().toString().trim();
		String inputNickname = nicknameEdit.getText().toString().trim();
		String emailErrorText = emailError.getText().toString();
		String passwordErrorText = passwordError.getText().toString();
		String nicknameErrorText = nicknameError.getText().toString();
		if (TextUtils.isEmpty(inputEmail)) {
			Toast.makeText(this, getString(R.string.register_activity_please_input_email), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (TextUtils.isEmpty(inputPassword)) {
			Toast.makeText(this, getString(R.string.register_activity_please_input_password), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		// Length is measured after trimming: "  abc12  " becomes "abc12", 5 characters, and is
		// rejected; 6 to 32 inclusive pass.
		if (inputPassword.length() < 6 || inputPassword.length() > 32) {
			Toast.makeText(this, getString(R.string.register_activity_wrong_password_length), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (TextUtils.isEmpty(inputNickname)) {
			Toast.makeText(this, getString(R.string.register_activity_please_input_nickname), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		// Labels are read exactly as they stand, so text left in one blocks registration even
		// after its field is corrected, until that label is cleared.
		if (!TextUtils.isEmpty(emailErrorText)) {
			Toast.makeText(this, emailErrorText, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!TextUtils.isEmpty(passwordErrorText)) {
			Toast.makeText(this, passwordErrorText, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!TextUtils.isEmpty(nicknameErrorText)) {
			Toast.makeText(this, nicknameErrorText, Toast.LENGTH_SHORT).show();
			return false;
		}
		// The agreement checkbox is checked last, so field problems are reported before it.
		if (!agreeCheckBox.isChecked()) {
			Toast.makeText(this, getString(R.string.register_activity_aggree), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

}
