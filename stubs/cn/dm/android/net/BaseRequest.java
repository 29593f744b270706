// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.net.BaseRequest).
package cn.dm.android.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.dm.android.callback.ResponseCallback;
import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.Response;
import cn.dm.android.util.DeviceInfo;

/**
 * POSTs the built and encoded params to url on a worker thread and answers the callback on the main
 * thread: the body on status 200, otherwise the status as error code.
 */
public class BaseRequest {

	protected final Context context;
	protected final HashMap<String, String> params;
	private final ResponseCallback callback;
	private final String url;

	public BaseRequest(Context context, ResponseCallback callback, HashMap<String, String> params, String url) {
		this.context = context;
		this.callback = callback;
		this.params = params == null ? new HashMap<String, String>() : params;
		this.url = url;
	}

	protected HashMap<String, String> buildParams(HashMap<String, String> params) {
		HashMap<String, String> paramMap = new HashMap<String, String>(params);
		paramMap.put("ipb", ConfigHolder.getPublisherId(context));
		paramMap.put("idv", DeviceInfo.getDeviceId(context));
		paramMap.put("ts", String.valueOf(System.currentTimeMillis()));
		return paramMap;
	}

	/** The params as a JSON object. */
	protected String encodeParams(HashMap<String, String> params) {
		return new JSONObject(params).toString();
	}

	public void send() {
		final String body = encodeParams(buildParams(params));
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread("BaseRequest") {
			@Override
			public void run() {
				Runnable answer;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					final int status = connection.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						final String content = read(connection.getInputStream());
						answer = new Runnable() {
							public void run() {
								callback.onSuccess(new Response(content));
							}
						};
					} else {
						final String message = connection.getResponseMessage();
						answer = new Runnable() {
							public void run() {
								callback.onError(new ErrorInfo(String.valueOf(status), message));
							}
						};
					}
					connection.disconnect();
				} catch (final Exception e) {
					answer = new Runnable() {
						public void run() {
							callback.onError(new ErrorInfo("", String.valueOf(e)));
						}
					};
				}
				handler.post(answer);
			}
		}.start();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
