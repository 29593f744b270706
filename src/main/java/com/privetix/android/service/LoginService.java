/*
 * Re-logs in a saved account in the background and, on success, fills the application-wide login
 * state. onHandleIntent reads a saved flag, timestamp, account and hashed password from the
 * package-named preferences, and calls login only when the last login succeeded within seven days.
 * login posts the credentials. A reply with code 0 copies the HTTP client's cookies into the
 * WebView, builds loginUserInfo, derives vipLevel from a cookie, starts requestUserExtraInfo with
 * the user's bid, and saves the account again, which restarts the seven-day window.
 */
package com.privetix.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.UserExtraInfo;
import com.privetix.android.entity.UserInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CookieSyncUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.MD5;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends IntentService {
	String TAG = "LoginService";

	public LoginService() {
		super("LoginService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e(TAG, "onHandleIntent");
		// The preferences file is named after the package, the same file recordAccountToSharePre
		// writes, so the keys read here must match the keys written there.
		SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		boolean isLoginedLastTime = sp.getBoolean("is_logined_last_time", false);
		long lastLoginTime = sp.getLong("last_login_time", 0);
		// The window is 7*24*3600*1000 = 604,800,000 ms, which still fits in an int; a login three
		// days ago gives 259,200,000, so this is true. The default time of 0 makes the gap huge,
		// so it is false when nothing was saved.
		boolean loginedInAWeek = System.currentTimeMillis() - lastLoginTime < 7 * 24 * 3600 * 1000;
		
		Log.e(TAG, "isLoginedLastTime == " + isLoginedLastTime);
		Log.e(TAG, "loginedInAWeek == " + loginedInAWeek);

		// Both must hold: a recent but unsuccessful last login, or an old successful one, starts
		// no request.
		if ( loginedInAWeek && isLoginedLastTime) {
			Log.e(TAG, "fffffffffffffffffffffffffffffffffffffffffffff");
			String account = sp.getString("login_account", "");
			String pwd_md5 = sp.getString("login_password", "");
			login(account, pwd_md5);
		}
	}
	
	/**
	 * Writes the same three keys onHandleIntent reads, and stamps the current time, so each
	 * successful login extends the auto-login window to seven days from now.
	 */
	protected void recordAccountToSharePre(Context context, String account, String password) {
		Log.e(TAG, "recordAccountToSharePre");
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_logined_last_time", true);
		// commit writes synchronously before returning, so the values are on disk when the reply
		// handler finishes.
		editor.putString("login_account", account)
				.putLong("last_login_time", System.currentTimeMillis())
				.putString("login_password", password).commit();
	}

	/**
	 * 在后台进行登录
	 */
	private void login(final String account, final String pwd_md5) {
		Log.e(TAG, "login");
		Log.e(TAG, "account == " + account);
		Log.e(TAG, "pwd_md5 == ***");
		// The saved hash is posted unchanged as "password", so the value stored must already be in
		// the form the server accepts.
		RequestParams params = new RequestParams();
		params.put("user", account);
		params.put("password", pwd_md5);
		Log.e(TAG, "login 1");
		AsyncNetClient.post("https://m.videosite.example/login.php?action=login&comouterTime=1&keeplogin=1", params,
				new AsyncHttpResponseHandler() {
			{
				// onHandleIntent's looper quits when it returns, so the reply is handled on the
				// request's own thread.
				setUseSynchronousMode(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				Log.e(TAG, "content == " + content);
				super.onSuccess(statusCode, headers, content);
				Log.d(TAG, "content == " + content);

				// An empty body does nothing at all, not even the failure log.
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject obj = new JSONObject(content);
						// An absent or null "code" keeps -1, which falls to the failure branch.
						int code = -1;
						if (!obj.isNull("code")) {
							code = obj.getInt("code");
						}

						// The order matters: cookies are synced first, then loginUserInfo is set,
						// because the extra-info request reads its nickname and bid. getVipLevel
						// reads the cookies the login reply left in the client.
						if (code == 0) {
							// 将登陆成功后获取到的Cookie同步到Webview
							syncCookiesToWebview(LoginService.this, "videosite.example");
							// getJSONObject throws if "user" is missing, which lands in the catch
							// after the cookies have already been synced.
							PrivetixApplication.loginUserInfo = new UserInfo(obj.getJSONObject("user"));
							// 更新用户中心数据
							PrivetixApplication.vipLevel = getVipLevel(LoginService.this);
							requestUserExtraInfo(LoginService.this, PrivetixApplication.loginUserInfo.nickname,
									PrivetixApplication.loginUserInfo.bid, PrivetixApplication.vipLevel);
							PrivetixApplication.setLogined(true);
							// 不是QQ登陆
							PrivetixApplication.isQQLogin = false;
							// 记录当前账户
							recordAccountToSharePre(LoginService.this, account, pwd_md5);
						} else if (code == 25) {
							Log.e(TAG, "login failed");
						} else {
							Log.e(TAG, "login failed");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "login failed");
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.e(TAG, "login failed");
			}

		});
	}

	/**
	 * 获取用戶VIP等級
	 */
	protected String getVipLevel(Context context) {
		// Scans the client's cookies and returns the last character of the first one named "wvp"
		// as a string; a value "xy5" gives "5". Without such a cookie it returns "0".
		Log.e(TAG, "getVipLevel");
		List<Cookie> cookies = AsyncNetClient.getCookies();
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals("wvp")) {
				String value = cookie.getValue();
				return value.charAt(value.length() - 1) + "";
			}
		}

		return "0";
	}

	protected void requestUserExtraInfo(Context context, String nickName, String bid, String vipLevel) {
		Log.e(TAG, "requestUserExtraInfo");
		// The bid and the app's version name are spliced into the path; bid 123 and version 2.1
		// give "...numdata_bid-123_appver-a2.1.html".
		final String url = "http://www.videosite.example/mobile/apps/home_action-numdata_bid-" + bid + "_appver-a"
				+ DeviceManager.getVersionName(context) + ".html";

		Logger.i(TAG, "bid == " + bid);
		Logger.i(TAG, url);
		AsyncNetClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				Logger.i(TAG, content);
				try {
					JSONObject obj = new JSONObject(content);
					// optInt returns 0 when "code" is absent, so such a reply takes the success
					// branch.
					int code = obj.optInt("code");
					if (code == 0) {
						PrivetixApplication.userExtraInfo = new UserExtraInfo(obj.optJSONObject("data"));
					} else {
						// A non-zero code still replaces userExtraInfo with an empty one rather
						// than keeping the previous data.
						PrivetixApplication.userExtraInfo = new UserExtraInfo(new JSONObject());
					}

					PrivetixApplication.setLogined(true);
					// only an account login asks for this
					PrivetixApplication.isQQLogin = false;
				} catch (JSONException e) {
					// On a parse failure userExtraInfo and the logged-in flags are left as they
					// were.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.e(TAG, "requestUserExtraInfo failed");
			}
		});
	}

	/**
	 * Copies every cookie the HTTP client holds into the WebView under the given domain, so pages
	 * there share the login session.
	 */
	protected void syncCookiesToWebview(Context context, String url) {
		List<Cookie> cookies = AsyncNetClient.getCookies();
		CookieSyncUtils.setCookiesToWebview(context, url, cookies);
	}
}
