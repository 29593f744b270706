// Stands in for the "HockeyApp" update checker net.hockeyapp.android.Updater, which no served HockeySDK contains.
package net.hockeyapp.android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Reads the version list at url: a JSON array, newest first, whose entries carry a "version" code.
 * When the first entry is newer than the installed versionCode the found-new proxy is shown,
 * otherwise the no-new proxy.
 */
public class Updater {

	public interface IDialogProxy {
		void showDialog(Activity activity, JSONArray updateInfo);

		void hideDialog();
	}

	private final Context context;
	private final String url;
	private IDialogProxy foundNewProxy;
	private IDialogProxy noNewProxy;
	private Activity activity;

	public Updater(Context context, String url, String identifier) {
		this.context = context;
		this.url = url;
	}

	public void setOnFoundNewDialogProxy(IDialogProxy proxy) {
		foundNewProxy = proxy;
	}

	public void setOnNoNewDialogProxy(IDialogProxy proxy) {
		noNewProxy = proxy;
	}

	public void attach(Activity activity) {
		this.activity = activity;
	}

	/** The address of the update in the given format, e.g. "apk" for the package to install. */
	public String getURLString(String format) {
		return url + "?format=" + format;
	}

	public void check() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread("Updater") {
			@Override
			public void run() {
				try {
					final JSONArray versions = new JSONArray(fetch());
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					final IDialogProxy proxy = versions.length() > 0
							&& versions.getJSONObject(0).getInt("version") > installed ? foundNewProxy : noNewProxy;
					if (proxy != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								proxy.showDialog(activity, versions);
							}
						});
					}
				} catch (Exception e) {
					Log.e("Updater", "update check failed: " + e);
				}
			}
		}.start();
	}

	private String fetch() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
