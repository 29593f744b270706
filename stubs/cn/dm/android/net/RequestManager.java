// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.net.RequestManager).
package cn.dm.android.net;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;

import cn.dm.android.callback.ResponseCallback;
import cn.dm.android.util.Logger;

/**
 * Sends the wall's requests. Until a configuration is held, requests wait in a queue; the first
 * of them fetches the configuration, and its answer (or error) lets the queue go.
 */
public class RequestManager {

	final Logger logger = new Logger(RequestManager.class.getSimpleName());
	final Context context;
	private final ArrayList<BaseRequest> pending = new ArrayList<BaseRequest>();
	private boolean fetchingConfig;

	public RequestManager(Context context) {
		this.context = context;
	}

	public void fetchConfig(ResponseCallback callback) {
		new PublisherRequest(context, callback, null, Action.BASE_URL + "config").send();
	}

	public void queryPoints(ResponseCallback callback) {
		enqueue(new PublisherRequest(context, callback, null, Action.BASE_URL + "points"));
	}

	public void queryDetails(int offerId, ResponseCallback callback) {
		enqueue(new ExtendedRequest(context, callback, params("offer_id", String.valueOf(offerId)), Action.BASE_URL + "details"));
	}

	public void getOfferList(String listId, ResponseCallback callback) {
		enqueue(new ExtendedRequest(context, callback, params("list_id", listId), Action.BASE_URL + "list"));
	}

	public void consumeOffer(String offerId, ResponseCallback callback) {
		enqueue(new PublisherRequest(context, callback, params("offer_id", offerId), Action.BASE_URL + "consume"));
	}

	public void reopenOffer(String offerId, ResponseCallback callback) {
		enqueue(new ExtendedRequest(context, callback, params("offer_id", offerId), Action.BASE_URL + "reopen"));
	}

	public void sendReport(String url, String reportName, String content) {
		HashMap<String, String> params = params("name", reportName);
		params.put("content", content);
		new PublisherRequest(context, new ReportCallback(this, reportName), params, url).send();
	}

	/** Sends every queued request. */
	public void resumePending() {
		fetchingConfig = false;
		ArrayList<BaseRequest> requests = new ArrayList<BaseRequest>(pending);
		pending.clear();
		for (BaseRequest request : requests) {
			request.send();
		}
	}

	private void enqueue(BaseRequest request) {
		if (ConfigHolder.get() != null) {
			request.send();
			return;
		}
		pending.add(request);
		if (!fetchingConfig) {
			fetchingConfig = true;
			fetchConfig(new ConfigResponseCallback(this));
		}
	}

	private static HashMap<String, String> params(String key, String value) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		return params;
	}
}
