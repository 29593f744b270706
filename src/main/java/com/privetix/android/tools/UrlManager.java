/*
 * Resolves a URL by following HTTP redirects one hop at a time, reading each Location header
 * itself, until a response carries none. The public entry starts an empty visited set, so a
 * redirect cycle stops at the first repeated URL. pareRedirectUrlToRealUrl runs the network work
 * on a new thread and hands the final URL to the callback on the activity's UI thread.
 */
package com.privetix.android.tools;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class UrlManager {
	
	private static final String TAG = "UrlManager";
	
	public static String getRealUrlFromRedirectUrl(String redirectUrl)
	{
		return getRealUrlFromRedirectUrl(redirectUrl, new HashSet<String>());
	}

	private static String getRealUrlFromRedirectUrl(String redirectUrl, Set<String> visited)
	{
		// Set.add returns false for a URL already seen, which ends a redirect cycle by returning
		// that URL.
		if (!visited.add(redirectUrl))
		{
			return redirectUrl;
		}
		String urlString;
        String real_url;
        try
        {
            URL url = new URL(redirectUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Automatic following is turned off so that this hop's Location header stays readable;
            // getHeaderField is what sends the request.
            conn.setInstanceFollowRedirects(false);
            //读取Response中的location
            real_url = conn.getHeaderField("location");
            conn.disconnect();
            if (real_url == null)
            {
            	// With no Location header, the string's ISO-8859-1 bytes are reread as UTF-8
            	// before it is returned.
            	urlString = new String(redirectUrl.getBytes("ISO-8859-1"), "UTF-8");
                return urlString;
            }else 
            {
                // Resolving against the current URL turns a relative Location into an absolute one
                // before the next hop.
                return getRealUrlFromRedirectUrl(new URL(url, real_url).toString(), visited);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        	// Any failure, whether a malformed URL, an I/O error or an encoding error, returns the
        	// URL of the current hop unchanged.
        	urlString = redirectUrl;
            return urlString;
        }

	}
	
	
	/**
	 * The callback always runs on the UI thread, so onResult may touch views; the activity must
	 * still be able to run UI tasks when resolution finishes.
	 */
	public static void pareRedirectUrlToRealUrl(final Activity activity, final String redirectUrl, final CallBack callBack)
	{
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final String finalUrl = getRealUrlFromRedirectUrl(redirectUrl);
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						callBack.onResult(finalUrl);
					}
				});
			}
		});
		thread.start();
	}
	
	
	public interface CallBack
	{
		public void onResult(String videoSourceUrl);
	}
	
	
}
