/*
 * Loads the offer-wall configuration and the points each ad network holds for this device.
 * onHandleIntent starts WallConfigRunnable on a new thread when the network is available. That
 * thread fetches the config and calls parseConfig, which rebuilds the sorted time-slot list, the
 * rule and description strings, and the list of configured ad networks. Each network's controller
 * receives its JSON block and its position in the array. When at least one network entry exists,
 * requestPointsState fetches this device's points on the same thread, and updatePoints copies them
 * into the controllers and broadcasts updateWallState.
 */
package com.privetix.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.TimeSlot;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.ads.AdController;
import com.privetix.android.ads.AdwoOfferController;
import com.privetix.android.ads.DianleOfferController;
import com.privetix.android.ads.DomobOfferController;
import com.privetix.android.ads.EscoreOfferController;
import com.privetix.android.ads.LimeiOfferController;
import com.privetix.android.ads.QumiAds;
import com.privetix.android.ads.WinadController;
import com.privetix.android.ads.YoumiController;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallDataService extends IntentService {
	String tag = WallDataService.class.getSimpleName();
	Runnable configTask = new WallConfigRunnable(this);

	public WallDataService() {
		super(WallDataService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The fetch runs on its own thread, so onHandleIntent returns at once. When no network is
		// available, nothing is requested.
		if (ScreenUtil.isNetworkAvailable(this)) {
			new Thread(configTask).start();
		}
	}

	protected void parseConfig(String configContent) {
		if (null != configContent) {
			Log.e(tag, "getConfigContentgetConfigContentgetConfigContent");
			try {
				JSONObject jobj = new JSONObject(configContent);
				Log.i(tag, "obj == " + jobj);
				JSONObject json = null;
				if (!jobj.isNull("android")) {
					json = jobj.optJSONObject("android");
				}
				if (null != json) {
					if (!json.isNull("timeBucket")) {
						// videoList is cleared only when timeBucket is present, so a config
						// without it keeps the previous slots. Null array entries are skipped.
						PrivetixApplication.videoList.clear();
						JSONArray timelist = json.optJSONArray("timeBucket");
						if (null != timelist) {
							for (int i = 0; i < timelist.length(); i++) {
								JSONObject timeobj = timelist.optJSONObject(i);
								if (null != timeobj) {
									TimeSlot t = new TimeSlot(timeobj);
									PrivetixApplication.videoList.add(t);
								}
							}
						}
						// Two or more slots are sorted by ascending start through
						// WallTimeComparator.
						if (PrivetixApplication.videoList.size() > 1) {
							Collections.sort(PrivetixApplication.videoList, new WallTimeComparator(this));
						}
					}
					// A missing, null or empty rule becomes the literal string "null". description
					// maps only missing or null to "null", so an empty description stays empty.
					PrivetixApplication.cachedToken = json.isNull("rule") ? "null" : json.optString("rule");
					if ("".equals(PrivetixApplication.cachedToken)) {
						PrivetixApplication.cachedToken = "null";
					}
					PrivetixApplication.cachedSession = json.isNull("description") ? "null" : json.optString("description");

					JSONArray thirdinfo = null;
					if (!json.isNull("third")) {
						thirdinfo = json.optJSONArray("third");
					}
					Log.e(tag, "third == " + thirdinfo);
					if (null != thirdinfo && thirdinfo.length() > 0) {
						// downloadedPaths is replaced with a new list only when third has entries.
						// An empty or missing third keeps the previous list and also skips the
						// points request.
						PrivetixApplication.downloadedPaths = new ArrayList<String>();
						for (int k = 0; k < thirdinfo.length(); k++) {
							JSONObject childJson = thirdinfo.optJSONObject(k);
							// Each recognised adname configures its singleton controller, records
							// its index k in the third array, and appends its name to
							// downloadedPaths. Unknown names are skipped but still use up an
							// index. For example, third [youmi, foo, qumi] gives youmi extra 0,
							// qumi extra 2 and downloadedPaths [youmi, qumi].
							if (null != childJson && !childJson.isNull("adname")) {
								String carriername = childJson.optString("adname");

								if ("waps".equals(carriername)) {
									AdController.getInstance().parseTaskInfo(childJson);
									AdController.getInstance().rewardCount = k;
									PrivetixApplication.downloadedPaths.add("waps");
								} else if ("domob".equals(carriername)) {
									DomobOfferController.getInstance().updateFromJson(childJson);
									DomobOfferController.getInstance().extra = k;
									PrivetixApplication.downloadedPaths.add("domob");
								} else if ("youmi".equals(carriername)) {
									YoumiController.getInstance().updateFromJson(childJson);
									YoumiController.getInstance().extra = k;
									PrivetixApplication.downloadedPaths.add("youmi");
								} else if ("dianjoy".equals(carriername)) {
									DianleOfferController.getInstance().updateFromJson(childJson);
									DianleOfferController.getInstance().extra = k;
									PrivetixApplication.downloadedPaths.add("dianjoy");
								} else if ("yijifen".equals(carriername)) {
									EscoreOfferController.getInstance().updateFromJson(childJson);
									EscoreOfferController.getInstance().extra = k;
									PrivetixApplication.downloadedPaths.add("yijifen");
								} else if ("winads".equals(carriername)) {
									WinadController.getInstance().updateFromJson(childJson);
									WinadController.getInstance().extra = k;
									PrivetixApplication.downloadedPaths.add("winads");
								} else if ("adwo".equals(carriername)) {
									AdwoOfferController.getInstance().updateFromJson(childJson);
									AdwoOfferController.getInstance().extra = k;
									PrivetixApplication.downloadedPaths.add("adwo");
								} else if ("qumi".equals(carriername)) {
									QumiAds.getInstance().updateFromJson(childJson);
									QumiAds.getInstance().extra = k;
									PrivetixApplication.downloadedPaths.add("qumi");
								} else if ("limei".equals(carriername)) {
									LimeiOfferController.getInstance().updateFromJson(childJson);
									LimeiOfferController.getInstance().extra = k;
									PrivetixApplication.downloadedPaths.add("limei");
								}

							}
						}
						// Points are fetched synchronously on the config thread, after every
						// listed controller has been set up, so the updates land on controllers
						// that already hold their config.
						requestPointsState();
						PrivetixApplication.isSearching = true;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void requestPointsState() {
		String currentStateUrl = buildStateUrl();
		Log.i(tag, "currentStateUrl == " + currentStateUrl);
		String response = ScreenUtil.getContent(currentStateUrl);
		updatePoints(response);
	}

	private String buildStateUrl() {
		String carriername;
		carriername = "android";
		// Dashes in the device id become x; for example, ab-cd gives abxcd. The result goes into
		// the jifen_action URL together with the app id.
		String udid = DeviceUtil.getDeviceId(this.getApplicationContext()).replaceAll("-", "x");
		StringBuilder sb = new StringBuilder();
		sb.append("http://m.videoportal.example/mobile/apps/").append("jifen_action-get_appType-").append(carriername).append("_appId-")
				.append(PrivetixApplication.appId).append("_udid-").append(udid).append(".html");
		return sb.toString();
	}

	private void updatePoints(String pointsAndTaskData) {

		// A null response, a body that is not JSON, or a code other than 0 leaves every point
		// value unchanged and sends no broadcast.
		if (null != pointsAndTaskData) {
			try {
				JSONObject jobj = new JSONObject(pointsAndTaskData);
				Log.i(tag, "getCurrentPointsAndTaskData == " + jobj);
				// Each field is copied only when it is present and non-null. jifen goes to
				// currentPage, and each network's value goes to its controller.
				if (!jobj.isNull("code") && jobj.optInt("code") == 0) {
					if (!jobj.isNull("jifen")) {
						PrivetixApplication.currentPage = jobj.optInt("jifen");
					}
					if (!jobj.isNull("waps")) {
						AdController.getInstance().wapsPoints = jobj.optInt("waps");
					}

					if (!jobj.isNull("youmi")) {
						YoumiController.getInstance().progress = jobj.optInt("youmi");
					}
					if (!jobj.isNull("dianjoy")) {
						DianleOfferController.getInstance().progress = jobj.optInt("dianjoy");
					}
					if (!jobj.isNull("domob")) {
						DomobOfferController.getInstance().progress = jobj.optInt("domob");
					}
					if (!jobj.isNull("yijifen")) {
						EscoreOfferController.getInstance().progress = jobj.optInt("yijifen");
					}
					if (!jobj.isNull("adwo")) {
						AdwoOfferController.getInstance().progress = jobj.optInt("adwo");
					}
					if (!jobj.isNull("winads")) {
						WinadController.getInstance().progress = jobj.optInt("winads");
					}

					// updateWallState is broadcast only after every present field has been
					// applied.
					Intent intent = new Intent();
					intent.setAction("updateWallState");
					sendBroadcast(intent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
