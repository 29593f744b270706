/*
 * Loads the task-wall configuration and the user's current points, then stores them in static
 * application state and in the controller singletons. onHandleIntent runs the work on a new thread
 * only when the network is up. The thread downloads the config and parses time buckets, rule,
 * description and the ordered list of ad entries. Only when that list is non-empty does it fetch
 * points and finished-task counts, and it then broadcasts "updateWallState" so listeners can
 * refresh.
 */
package com.privetix.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.TimeBucket;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.AdwoControler;
import com.privetix.android.tools.thirdParty.DianleControler;
import com.privetix.android.tools.thirdParty.DomobControler;
import com.privetix.android.tools.thirdParty.EscoreControler;
import com.privetix.android.tools.thirdParty.WinadControler;
import com.privetix.android.tools.thirdParty.YoumiControler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallDataService extends IntentService {
	String TAG = "WallDataService";

	public WallDataService() {
		super("WallDataService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (CommonUtils.isNetAvailable(this)) {
			// httpGet blocks, so the fetch and parse run on this thread; the service's worker
			// returns without waiting.
			new Thread(getAllWallData).start();
		}
	}

	Runnable getAllWallData = new Runnable() {

		@Override
		public void run() {
			String configUrl = PrivetixApplication.getInstance().getConfigUrl();
			Log.i(TAG, "configUrl == " + configUrl);
			getConfigContent(CommonUtils.httpGet(configUrl));
		}
	};

	protected void getConfigContent(String content) {
		// A null body leaves all wall state unchanged.
		if (content == null) {
			return;
		}
		
		Log.e(TAG, "getConfigContentgetConfigContentgetConfigContent");

		try {
			// 解析content数据
			JSONObject obj = new JSONObject(content);
			Log.i(TAG, "obj == " + obj);
			JSONObject android = null;
			if (!obj.isNull("android")) {
				android = obj.optJSONObject("android");
			}

			// Without an "android" object, no field below is touched.
			if (android == null) {
				return;
			}

			if (!android.isNull("timeBucket")) {
				// 解析时间段
				PrivetixApplication.mTimeBuckets.clear();
				JSONArray times = android.optJSONArray("timeBucket");
				if (times != null) {
					for (int i = 0; i < times.length(); i++) {
						JSONObject tmp = times.optJSONObject(i);
						if (tmp == null)
							continue;
						PrivetixApplication.mTimeBuckets.add(new TimeBucket(tmp));
					}
				}
				// 时间段排序
				if (PrivetixApplication.mTimeBuckets.size() > 1) {
					Collections.sort(PrivetixApplication.mTimeBuckets, new Comparator<TimeBucket>() {
						@Override
						public int compare(TimeBucket lhs, TimeBucket rhs) {
							// An absent start yields "", which is not parsed; such buckets sort last.
							if (lhs.start.isEmpty() || rhs.start.isEmpty()) {
								// Boolean false sorts before true, so a non-empty start comes
								// before an empty one, and two empty starts are equal.
								return Boolean.valueOf(lhs.start.isEmpty()).compareTo(rhs.start.isEmpty());
							}
							// Starts are compared as numbers, not text; starts "900", "", "60"
							// sort to "60", "900", "".
							return Long.valueOf(lhs.start).compareTo(Long.valueOf(rhs.start));
						}
					});
				}
			}

			// A missing, null or empty rule becomes the text "null"; a missing or null description
			// does too, but an empty description stays empty.
			PrivetixApplication.rule = android.isNull("rule") ? "null" : android.optString("rule");

			if ("".equals(PrivetixApplication.rule)) {
				PrivetixApplication.rule = "null";
			}

			PrivetixApplication.description = android.isNull("description") ? "null" : android.optString("description");

			JSONArray third = null;
			if (!android.isNull("third")) {
				third = android.optJSONArray("third");
			}

			Log.e(TAG, "third == " + third);

			// If "third" is missing or empty, taskOrders keeps its old list, points are not
			// fetched, and wallInitSucceed is not set.
			if (third != null && third.length() > 0) {
				// 获取广告数据
				// 创建广告排序列表
				PrivetixApplication.taskOrders = new ArrayList<String>();
				for (int i = 0; i < third.length(); ++i) {

					JSONObject tmp = third.optJSONObject(i);
					if (tmp == null || tmp.isNull("adname")) {
						continue;
					}

					String tmpAdName = tmp.optString("adname");

					if ("waps".equals(tmpAdName)) {
						AdControler.getInstance().setTaskLimitationAndState(tmp);
						// sort is the index in the "third" array, counting skipped entries; [null,
						// an entry for one network] gives that network sort 1 while taskOrders
						// holds only its name. Unknown names are ignored, and a repeated name
						// reconfigures the same controller, keeps the last index, and adds the
						// name twice.
						AdControler.getInstance().sort = i;
						PrivetixApplication.taskOrders.add("waps");
					} else if ("domob".equals(tmpAdName)) {
						DomobControler.getInstance().setTaskLimitationAndState(tmp);
						DomobControler.getInstance().sort = i;
						PrivetixApplication.taskOrders.add("domob");
					} else if ("youmi".equals(tmpAdName)) {
						YoumiControler.getInstance().setTaskLimitationAndState(tmp);
						YoumiControler.getInstance().sort = i;
						PrivetixApplication.taskOrders.add("youmi");
					} else if ("dianjoy".equals(tmpAdName)) {
						DianleControler.getInstance().setTaskLimitationAndState(tmp);
						DianleControler.getInstance().sort = i;
						PrivetixApplication.taskOrders.add("dianjoy");
					} else if ("yijifen".equals(tmpAdName)) {
						EscoreControler.getInstance().setTaskLimitationAndState(tmp);
						EscoreControler.getInstance().sort = i;
						PrivetixApplication.taskOrders.add("yijifen");
					} else if ("winads".equals(tmpAdName)) {
						WinadControler.getInstance().setTaskLimitationAndState(tmp);
						WinadControler.getInstance().sort = i;
						PrivetixApplication.taskOrders.add("winads");
					} else if ("adwo".equals(tmpAdName)) {
						AdwoControler.getInstance().setTaskLimitationAndState(tmp);
						AdwoControler.getInstance().sort = i;
						PrivetixApplication.taskOrders.add("adwo");
					}
				}

				// 获取当前的积分及任务完成数据
				getCurrentPointsAndTaskData();
				// Set after the points request whether or not that request yielded data.
				PrivetixApplication.wallInitSucceed = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 获取最新的积分数据及任务完成数据
	private void getCurrentPointsAndTaskData() {
		String currentStateUrl = getPointsUrl();
		Log.i(TAG, "currentStateUrl == " + currentStateUrl);
		String currentStateContent = CommonUtils.httpGet(currentStateUrl);
		getCurrentState(currentStateContent);
	}

	private String getPointsUrl() {
		// Dashes in the IMEI become 'x' before it goes into the path; "12-34" becomes "12x34".
		String udid = DeviceManager.getIMEI(getApplicationContext());
		udid = udid.replaceAll("-", "x");
		String pointsUrl = "https://m.videosite.example/mobile/apps/jifen_action-get_appType-android_appId-"
				+ PrivetixApplication.appid + "_udid-" + udid + ".html";

		return pointsUrl;
	}

	private void getCurrentState(String content) {
		if (content == null) {
			return;
		}

		try {
			JSONObject obj = new JSONObject(content);
			Log.i(TAG, "getCurrentPointsAndTaskData == " + obj);
			// A missing or non-zero code updates nothing and sends no broadcast.
			if (obj.isNull("code")) {

			} else if (obj.optInt("code") != 0) {

			} else {
				// Each count is overwritten only when its key is present and non-null, so missing
				// keys keep earlier values.
				if (!obj.isNull("jifen")) {
					PrivetixApplication.mTotalPoints = obj.optInt("jifen");
				}
				if (!obj.isNull("waps")) {
					AdControler.getInstance().wanpuFinishedTasks = obj.optInt("waps");
				}
				if (!obj.isNull("youmi")) {
					YoumiControler.getInstance().finishedTasks = obj.optInt("youmi");
				}
				if (!obj.isNull("dianjoy")) {
					DianleControler.getInstance().finishedTasks = obj.optInt("dianjoy");
				}
				if (!obj.isNull("domob")) {
					DomobControler.getInstance().finishedTasks = obj.optInt("domob");
				}
				if (!obj.isNull("yijifen")) {
					EscoreControler.getInstance().finishedTasks = obj.optInt("yijifen");
				}
				if (!obj.isNull("adwo")) {
					AdwoControler.getInstance().finishedTasks = obj.optInt("adwo");
				}
				if (!obj.isNull("winads")) {
					WinadControler.getInstance().finishedTasks = obj.optInt("winads");
				}
				// The broadcast is sent after every assignment, so receivers see the new values.
				Intent broadCastIntent = new Intent();
				broadCastIntent.setAction("updateWallState");
				sendBroadcast(broadCastIntent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
