/*
 * Signs a user in, either by posting the account and a hashed password to the login endpoint or by
 * accepting a result from a web-view login page, and then loads the user's extra profile data
 * before closing. A successful password login stores the credentials in shared preferences and
 * copies the HTTP client's cookies into the WebView cookie store. It also fills the
 * application-wide user fields, reads the VIP level from a cookie and calls requestUserExtraInfo.
 * That call ends the flow by setting result code 101 and finishing, while each failure dismisses
 * the loading dialog and shows a toast.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.entity.UserExtraInfo;
import com.privetix.android.entity.UserInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.service.RequestUserExtraInfoService;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CookieSyncUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.EmailUtils;
import com.privetix.android.tools.MD5;
import com.privetix.android.tools.SoftKeyBoardUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseSherlockActivity implements
		View.OnClickListener {

	private static final String TAG = "LoginActivity";

	private ImageButton ibtnBack;

	private EditText etAccount;
	private EditText etPassWord;
	private Button btnLogin;
	private LinearLayout llQQLogin;
	private TextView tvForgetPassWord;
	ProgressDialog loginingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		mPageName = "LoginActivity";
		// Clears the WebView cookie store so it starts empty, and a successful password login
		// writes the HTTP client's cookies back in.
		CookieSyncUtils.clearWebViewCookies(this);
		View view = View.inflate(this, R.layout.activity_login, null);
		addContentView(view);

		// initView runs after addContentView so its findViewById calls resolve against the
		// inflated login layout.
		initView();

		initActionBar();

		setUpListener();

		view.findViewById(R.id.btn_register).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LoginActivity.this,
								RegisterActivity.class);
						// Request code 201 is shared by every screen started here;
						// onActivityResult branches only on resultCode.
						startActivityForResult(intent, 201);
					}
				});
		
		// Must run during onCreate, because login and every response handler call
		// showLoginingDialog, which uses loadingDialog directly.
		initloadingDialog();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initActionBar() {
		View customView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_customview_register, null);
		ibtnBack = ((ImageButton) customView.findViewById(R.id.ibtn_back));
		TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.login_activity_action_bar_title));

		ibtnBack.setOnClickListener(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}

	private void initView() {
		etAccount = (EditText) findViewById(R.id.et_email);
		etPassWord = (EditText) findViewById(R.id.et_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		llQQLogin = (LinearLayout) findViewById(R.id.ll_qq_login);
		tvForgetPassWord = (TextView) findViewById(R.id.tv_forget_password);
	}

	private void setUpListener() {
		// Clicks on the two input fields reach the default branch of onClick and do nothing.
		etAccount.setOnClickListener(this);
		etPassWord.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		llQQLogin.setOnClickListener(this);
		tvForgetPassWord.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 103 comes back from registration with the new email and password, which are fed
		// straight into the normal login path.
		if (resultCode == 103) {// 注册成功的结果
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String emial = bundle.getString("email");
				String passWord = bundle
						.getString("passWord");
				login(this, emial, passWord);
			}

		} else if (resultCode == 102) {// 成功从WebViewNormalActivity界面中获得的结果
			// Result 102 comes back from the web-view login page with nickName, bid and vipLevel
			// already resolved, so no password request is made.
			Log.e(TAG, "RESULT_CODE_FROM_WEBVIEW_NORMAL_ACTIVITY");
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String nickName = bundle.getString("nickName");
				String bid = bundle.getString("bid");
				PrivetixApplication.vipLevel = bundle.getString("vipLevel");
				
				// A UserInfo is built from an empty JSON object and then given only bid and
				// nickname, since no user object is available on this path.
				PrivetixApplication.loginUserInfo = new UserInfo(new JSONObject());
				PrivetixApplication.loginUserInfo.bid = bid;
				PrivetixApplication.loginUserInfo.nickname = nickName;
				
				PrivetixApplication.isQQLogin = true;
				requestUserExtraInfo(this, nickName, bid,
						PrivetixApplication.vipLevel);
			}
		}
	}

	/**
	 * Checks run in order: an empty account, then an account that is neither all digits nor an
	 * email, then an empty password, and each failure shows its own toast and returns. For example
	 * "12345" passes as digits and "abc" is rejected.
	 */
	private void login(final Context context, final String account,
			final String password) {
		// 账号不能为空
		if ("".equals(account)) {
			Toast.makeText(this,
					getString(R.string.slidingmenu_please_input_account),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!TextUtils.isDigitsOnly(account) && !EmailUtils.isEmail(account)) {
			// 账号不合法
			Toast.makeText(this,
					getString(R.string.slidingmenu_account_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 密码不能为空
		if ("".equals(password)) {

			Toast.makeText(this,
					getString(R.string.slidingmenu_please_input_password),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 发送登录请求，进行登录
		// 显示登录动画
		showLoginingDialog(true);

		// 隐藏软键盘
		SoftKeyBoardUtils.hideSoftKeyBoard(this);

		// 添加参数
		RequestParams params = new RequestParams();
		params.put("user", account);
		// The password is sent as the output of MD5.getMD5 on its bytes, never as plain text.
		params.put("password", MD5.getMD5(password.getBytes()));

		String loginUrl = "https://m.gamevideo.example/login.php?action=login&comouterTime=1&keeplogin="
				+ 1;
		AsyncNetClient.post(loginUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);

				Logger.i(TAG, content);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject obj = new JSONObject(content);
						// A missing "code" field becomes -1, which is treated as a failure below.
						int code = obj.isNull("code") ? -1
								: obj.getInt("code");

						// Order matters here: getVipLevel reads the cookies the login response
						// just set, and countLogin reads loginUserInfo.bid, so both must follow
						// the UserInfo assignment.
						if (code == 0) {// 登录成功
							// 记录用户的登录状态
							recordAccountToSharePre(context, account,
									MD5.getMD5(password.getBytes()));
							// 清空输入框字段
							etAccount.setText("");
							etPassWord.setText("");

							// 将本地的cookies同步至webview
							syncCookiesToWebview(context,
									"gamevideo.example");

							PrivetixApplication.loginUserInfo = new UserInfo(
									obj.getJSONObject("user"));

							PrivetixApplication.vipLevel = getVipLevel(LoginActivity.this);

							// 统计登录
							countLogin();

							requestUserExtraInfo(context,
									PrivetixApplication.loginUserInfo.nickname,
									PrivetixApplication.loginUserInfo.bid,
									PrivetixApplication.vipLevel);
							PrivetixApplication.setLogined(true);

							PrivetixApplication.isQQLogin = false;

						} else {// 登录失败
							showLoginingDialog(false);

							// Code 25 gets a fixed message; any other failure shows the server's
							// "msg" or a default text.
							if (code == 25) {// 登录失败次数过多
								Toast.makeText(
										context,
										getString(R.string.slidingmenu_login_fail_times),
										Toast.LENGTH_SHORT).show();
							} else {
								String msg = obj
										.isNull("msg") ? "登录失败"
										: obj.getString("msg");
								Toast.makeText(context, msg, Toast.LENGTH_SHORT)
										.show();
							}
						}
					} catch (JSONException e) {
						// Also reached when a success response lacks the "user" object.
						e.printStackTrace();
						showLoginingDialog(false);
						Toast.makeText(context,
								getString(R.string.slidingmenu_login_request_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showLoginingDialog(false);
				Toast.makeText(context,
						getString(R.string.slidingmenu_login_request_fail),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	Dialog loadingDialog;

	/**
	 * true shows the shared loading dialog and false dismisses it.
	 */
	private void showLoginingDialog(boolean b) {
		if (b == true) {
			loadingDialog.show();
		} else {
			loadingDialog.dismiss();
		}
	}

	void initloadingDialog() {
		loadingDialog = new Dialog(this, R.style.Dialog_has_dim);
		View view = View.inflate(this, R.layout.loading_dialog, null);
		loadingDialog.setContentView(view);
		// Not cancelable, so the user cannot close it with the back key while a request is
		// running.
		loadingDialog.setCancelable(false);
	}

	/**
	 * Sends a "LOGIN" analytics event keyed by the user's bid and the device IMEI.
	 */
	void countLogin() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("bid", PrivetixApplication.loginUserInfo.bid);
		map.put("divice_id", DeviceManager.getIMEI(this));
		MobclickAgent.onEvent(this, "LOGIN", map);
	}
	
	/**
	 * Writes into the preferences file named after the package; the password argument is whatever
	 * the caller passes, here an MD5 hash. commit writes synchronously.
	 */
	protected void recordAccountToSharePre(final Context context,
			final String account,
			final String password) {
		Log.i(TAG, "recordAccountToSharePre");
		/**
		 * 记录登录状态
		 */
		SharedPreferences sp = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("login_account", account)
				.putString("login_password", password)
				.putBoolean("is_logined_last_time", true)
				.putLong("last_login_time", System.currentTimeMillis())
		.commit();
	}

	/**
	 * Copies every cookie held by AsyncNetClient into the WebView cookie store for the given host.
	 */
	protected void syncCookiesToWebview(Context context, final String host) {
		List<Cookie> cookies = AsyncNetClient.getCookies();
		CookieSyncUtils.setCookiesToWebview(context, host, cookies);
	}
	
	/**
	 * Left false here, so requestUserExtraInfo takes the direct HTTP branch.
	 */
	boolean useService = false;

	protected void requestUserExtraInfo(final Context context,
			final String nickName, final String bid, final String vipLevel) {
		// The service branch hands the fetch to RequestUserExtraInfoService and finishes at once
		// with result 101, without waiting for the data.
		if(useService){
			Intent it = new Intent(context, RequestUserExtraInfoService.class);
			it.putExtra("nickName", nickName);
			it.putExtra("bid", bid);
			it.putExtra("vipLevel", vipLevel);
			context.startService(it);
			
			Intent intent = new Intent();
			intent.putExtra("code", 0);
			setResult(101, intent);
			
			Toast.makeText(this, R.string.login_activity_success, Toast.LENGTH_SHORT).show();
			finish();
		}else{
			// The profile URL is built from the user's bid and the app version name.
			String userInfoUrl = "http://www.gamevideo.example/mobile/apps/home_action-numdata_bid-"
					+ bid
					+ "_appver-a"
					+ DeviceManager.getVersionName(context)
					+ ".html";

			AsyncNetClient.get(userInfoUrl, null, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					Logger.i(TAG, content);
					try {
						JSONObject obj = new JSONObject(content);
						// optInt returns 0 when "code" is absent, so a response without a code
						// counts as success.
						int code = obj.optInt("code");

						if (code == 0) { // 加载成功
							PrivetixApplication.userExtraInfo = new UserExtraInfo(
									obj.optJSONObject("data"));
						} else {
							// A non-zero code still completes the login, with an empty
							// UserExtraInfo in place of the server data.
							PrivetixApplication.userExtraInfo = new UserExtraInfo(
									new JSONObject());
						}
						
						showLoginingDialog(false);
						Toast.makeText(
								LoginActivity.this,
								getString(R.string.login_activity_success),
								Toast.LENGTH_SHORT).show();
						PrivetixApplication.setLogined(true);
						// Notifies "LOGIN_ACTION" receivers that the login succeeded.
						sendLoginResultBroadcast(true);
						
						Intent intent = new Intent();
						intent.putExtra("code", 0);
						// The caller receives result 101 with code 0 as the success signal.
						setResult(101, intent);
						
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
						// The user is already marked as logged in at this point, but the screen
						// stays open.
						showLoginingDialog(false);
						Toast.makeText(
								LoginActivity.this,getString(R.string.login_activity_load_user_info_fail) ,Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					showLoginingDialog(false);
					Toast.makeText(
							LoginActivity.this,getString(R.string.login_activity_load_user_info_fail) ,Toast.LENGTH_SHORT).show();
				}

			});
		}
		
	}
	
	protected void sendLoginResultBroadcast(boolean b) {
		Intent intent = new Intent("LOGIN_ACTION");
		intent.putExtra("loginResult", b);
		sendBroadcast(intent);
	}
	
	/**
	 * Returns the last character of the first cookie named "wvp", or "0" when no such cookie
	 * exists; for example a value ending in "3" gives "3".
	 */
	protected String getVipLevel(Context context){
		List<Cookie> cookies = AsyncNetClient.getCookies();
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals("wvp")) {
				String wvp = cookie.getValue();
				return wvp.charAt(wvp.length()-1) + "";
			}
		}
		return "0";
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.btn_login:
			// Both fields are trimmed, so input made only of spaces is caught by the empty checks
			// in login.
			String account = etAccount.getText().toString().trim();
			String password = etPassWord.getText().toString().trim();

			// 进行登录
			login(this, account, password);

			break;
		case R.id.ll_qq_login:
			// Opens the web login page; a successful login there returns result 102, handled in
			// onActivityResult.
			Intent intent = new Intent(this, WebViewActivity.class);

			intent.putExtra("baseUrl",
					"http://m.videoportal.example/login.php?action=todirect&refURL=http://m.videoportal.example/mobile/login.php?action=qqstatus");
							// 加载手机网的qq登录界面
			intent.putExtra("title",
					getString(R.string.webview_normal_activity_qq_login));

			startActivityForResult(intent, 201);
			break;
		case R.id.tv_forget_password:
			// The password-reset flow runs entirely in a web page, and this activity handles no
			// result for it.
			Intent intent2 = new Intent(this, WebViewActivity.class);
			intent2.putExtra("baseUrl",
					"http://www.gamevideo.example/getpass.php?from=android&privetixMobile=android");
			intent2.putExtra("title", getString(R.string.webview_normal_activity_forget_password));
			startActivityForResult(intent2, 201);
			break;
		default:
			break;
		}
	}
}
