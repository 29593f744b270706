package com.privetix.android.tools;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.privetix.android.http.AsyncNetClient;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.Date;
import java.util.List;

/**
 * Copies the login cookies between the shared HTTP client (AsyncNetClient) and the WebViews'
 * CookieManager.
 */
public class CookieSyncUtils {

	/**
	 * Puts each HTTP-client cookie into the WebView cookie store for host.
	 */
	public static void setCookiesToWebview(Context context, String host, List<Cookie> cookies) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Cookie cookie : cookies) {
			cookieManager.setCookie(host, cookie.getName() + "=" + cookie.getValue());
		}
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Adds the cookies of a WebView cookie string ("a=1; b=2") to the HTTP client for domain,
	 * valid until expiryDate.
	 */
	public static void setCookiesToHttpClient(String cookieStr, String domain, Date expiryDate) {
		if (TextUtils.isEmpty(cookieStr)) {
			return;
		}
		DefaultHttpClient httpClient = (DefaultHttpClient) AsyncNetClient.getHttpClient();
		for (String pair : cookieStr.split(";")) {
			int index = pair.indexOf('=');
			if (index <= 0) {
				continue;
			}
			BasicClientCookie cookie = new BasicClientCookie(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
			cookie.setDomain(domain);
			cookie.setPath("/");
			cookie.setExpiryDate(expiryDate);
			httpClient.getCookieStore().addCookie(cookie);
		}
	}

	public static void clearWebViewCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
}
