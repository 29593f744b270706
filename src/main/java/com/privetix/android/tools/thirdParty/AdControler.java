/*
 * A single shared instance that the rest of the app reads through public fields: server init data,
 * ad lists and switches, and the task state of the wanpu wall. The constructor sends the init
 * request asynchronously, so every field keeps its default until getContent runs on success;
 * anything read before then sees empty lists and switches that are off. The wanpu methods at the
 * end forward to AppConnect. setTaskLimitationAndState and updateState keep name, wanpuTotalTasks,
 * wanpuFinishedTasks and wanpuState consistent.
 */
package com.privetix.android.tools.thirdParty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.privetix.android.activity.CreditsTaskActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.AdSwitch;
import com.privetix.android.entity.ChoutiInfo;
import com.privetix.android.entity.CommonADInfo;
import com.privetix.android.entity.PrivetixConfig;
import com.privetix.android.entity.TabInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.service.DownloadFileService;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.JumpControl;
import com.privetix.wanpu.AppConnect;
import com.privetix.wanpu.AppListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the app-init data (tabs, side-menu items, config, ad lists and switches) and the wanpu
 * offer wall. The first getInstance call requests the init data; getContent replaces what it
 * held before.
 */
public class AdControler {

	final String TAG = "AdControler";

	public static AdControler mAdControler = null;

	/**
	 * 积分墙有更新时显示角标，进入积分商城后清除
	 */
	public static boolean updateCntFlag = true;

	public static AdControler getInstance() {
		// The first call builds the instance, and building it sends the init request; later calls
		// return that same object without requesting again.
		if (null == mAdControler)
			mAdControler = new AdControler();
		return mAdControler;
	}

	public ArrayList<TabInfo> mTabInfos = new ArrayList<TabInfo>();
	public ArrayList<ChoutiInfo> mChoutiInfos = new ArrayList<ChoutiInfo>();
	public PrivetixConfig mPrivetixConfig = new PrivetixConfig();

	public ArrayList<CommonADInfo> mInitads = new ArrayList<CommonADInfo>();
	public ArrayList<CommonADInfo> mAdplaypauses = new ArrayList<CommonADInfo>();
	public ArrayList<CommonADInfo> mAdjifens = new ArrayList<CommonADInfo>();
	public ArrayList<CommonADInfo> mZhanwaipops = new ArrayList<CommonADInfo>();
	public ArrayList<CommonADInfo> mAdsInSearchPage = new ArrayList<CommonADInfo>();
	/**
	 * getContent sets each of these flags from whether the matching list kept any entry after
	 * hidden ads were dropped.
	 */
	public boolean hasInitads, hasAdjifen, hasZhanwaipops, hasAdsInSearchPage;

	public boolean showWall = false;
	public boolean showBannerAdAndChaping = false;
	public boolean hasAdindex, hasYoumiIndexPopupAD, hasAdplaypage;
	/**
	 * Read by initAppConnectAndAD, which hides the banner once this is above 2; nothing in this
	 * class increases it.
	 */
	public int privetixAdClosedTimes = 0;
	public boolean downloadlimitationTipShown = false;

	/** 万普积分墙任务 */
	public String adname, name = "";
	public int wanpuFinishedTasks = 0, wanpuTotalTasks = 0;
	/**
	 * wanpuState uses the status codes described at setTaskLimitationAndState and starts at 1.
	 */
	public int wanpuState = 1, sort = 0;

	private AdControler() {
		AsyncNetClient.get(initUrl(), null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				// Only a non-null body is parsed. On failure the error is printed and there is no
				// retry, so the fields keep their defaults.
				if (null != content)
					getContent(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				error.printStackTrace();
			}
		});
	}

	public String initUrl() {
		return "http://m.videoshare.example/mobile/apps/appInit_appid-" + PrivetixApplication.appid + ".html";
	}

	/**
	 * Parses the app-init answer: "tabs", "chouti", "config", "adSwitch" (name/android, "1" = on)
	 * and the ad lists "initads", "adplaypause", "adjifen", "zhanwaipop", "adsInSearchPage".
	 */
	public void getContent(String content) {
		try {
			// A malformed body throws right away, before anything is cleared, so all the earlier
			// data stays as it was.
			JSONObject obj = new JSONObject(content);
			// Each list is cleared before it is refilled, so a second call replaces the old data
			// instead of adding to it. A missing key leaves the list empty.
			mTabInfos.clear();
			JSONArray tabs = obj.optJSONArray("tabs");
			for (int i = 0; tabs != null && i < tabs.length(); i++)
				mTabInfos.add(new TabInfo(tabs.getJSONObject(i)));
			mChoutiInfos.clear();
			JSONArray chouti = obj.optJSONArray("chouti");
			for (int i = 0; chouti != null && i < chouti.length(); i++)
				mChoutiInfos.add(new ChoutiInfo(chouti.getJSONObject(i)));
			Logger.i(TAG, "tabs == " + mTabInfos.size() + ", chouti == " + mChoutiInfos.size());

			// When "config" is missing or null, the previous config and showWall are kept.
			if (!obj.isNull("config")) {
				mPrivetixConfig = new PrivetixConfig(obj.getJSONObject("config"));
				showWall = mPrivetixConfig.shouldWallOpen;
			}

			JSONArray switches = obj.optJSONArray("adSwitch");
			// Unknown switch names are ignored, and switches not listed keep their previous
			// values. For example, name "youmi" with android "1" sets hasYoumiIndexPopupAD to
			// true; any other android value sets it to false.
			for (int i = 0; switches != null && i < switches.length(); i++) {
				AdSwitch s = new AdSwitch(switches.getJSONObject(i));
				boolean on = "1".equals(s.getAndroid());
				if ("waps".equals(s.getName()))
					showBannerAdAndChaping = on;
				else if ("adindex".equals(s.getName()))
					hasAdindex = on;
				else if ("youmi".equals(s.getName()))
					hasYoumiIndexPopupAD = on;
				else if ("adplaypage".equals(s.getName()))
					hasAdplaypage = on;
			}

			hasInitads = parseAds(obj, "initads", mInitads);
			// No flag is kept for this list; getPrivetixAd checks its size instead.
			parseAds(obj, "adplaypause", mAdplaypauses);
			hasAdjifen = parseAds(obj, "adjifen", mAdjifens);
			hasZhanwaipops = parseAds(obj, "zhanwaipop", mZhanwaipops);
			hasAdsInSearchPage = parseAds(obj, "adsInSearchPage", mAdsInSearchPage);
		} catch (JSONException e) {
			// A JSONException partway through stops parsing at that point: the parts before it are
			// already updated, and the parts after it keep their old values.
			e.printStackTrace();
		}
	}

	/**
	 * Refills list with the shown entries of the array under key; true when any is left.
	 */
	private boolean parseAds(JSONObject obj, String key, ArrayList<CommonADInfo> list) throws JSONException {
		list.clear();
		JSONArray ads = obj.optJSONArray(key);
		for (int i = 0; ads != null && i < ads.length(); i++) {
			CommonADInfo ad = new CommonADInfo(ads.getJSONObject(i));
			// Ads marked shouldHide are skipped, so they never reach the lists or count toward the
			// has* flags.
			if (!ad.shouldHide)
				list.add(ad);
		}
		return list.size() > 0;
	}

	/**
	 * 12345 启动页广告, 12347 暂停页广告; null when that list is empty.
	 */
	public CommonADInfo getPrivetixAd(int type) {
		// Any other type gives null. Only the first entry of the list is ever returned.
		ArrayList<CommonADInfo> ads = type == 12345 ? mInitads : type == 12347 ? mAdplaypauses : null;
		if (ads == null || ads.size() == 0)
			return null;
		return ads.get(0);
	}

	/**
	 * clickType "1" downloads the ad's apk (file named after the ad), any other opens the link in
	 * the browser. An ad without a link does nothing.
	 */
	public void onAdClick(Context context, CommonADInfo info, String adPosition) {
		// The click is counted even when the ad has no link. Because of the + "", a null name is
		// sent as the text "null".
		if (UmengCountUtils.isReleased) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ad_name", info.name + "");
			map.put("ad_position", adPosition);
			map.put("divice_id", DeviceManager.getIMEI(context));
			MobclickAgent.onEvent(context, "AD_CLICK", map);
		}
		if (TextUtils.isEmpty(info.link))
			return;
		if ("1".equals(info.clickType)) {
			Intent it = new Intent(context, DownloadFileService.class);
			it.putExtra("fileName", info.name);
			it.putExtra("fileUrl", info.link);
			// The file is saved in the application's download directory under the ad's name rather
			// than the url's file name.
			it.putExtra("filePath", PrivetixApplication.downloadFileDir);
			context.startService(it);
		} else {
			JumpControl.openLinkInBrowser(context, info.link);
		}
	}

	public void gotoCreditsStore(Context context) {
		context.startActivity(new Intent(context, CreditsTaskActivity.class));
	}

	/******************************************万普*************************************************/

	public void initWanpu(Activity activity) {
		// Calls AppConnect.getInstance with the activity and discards the result.
		AppConnect.getInstance(activity);
	}

	public void initAppConnect(Activity activity, boolean initPopAd) {
		initWanpu(activity);
		if (initPopAd)
			AppConnect.getInstance(activity).initPopAd(activity);
	}

	public void initBannerAD(Activity activity, LinearLayout layout) {
		AppConnect.getInstance(activity).showBannerAd(activity, layout);
	}

	/**
	 * The banner shows only while the switch is on and it was closed at most twice; otherwise the
	 * layout is hidden.
	 */
	public void initAppConnectAndAD(Activity activity, LinearLayout layout, boolean initPopAd) {
		// The switch comes from the "waps" entry of adSwitch. A count of 2 still shows the banner;
		// 3 or more hides it.
		if (!showBannerAdAndChaping || privetixAdClosedTimes > 2) {
			layout.setVisibility(View.GONE);
			return;
		}
		initAppConnect(activity, initPopAd);
		initBannerAD(activity, layout);
		layout.setVisibility(View.VISIBLE);
	}

	public void showPopAd(Activity activity) {
		AppConnect.getInstance(activity).showPopAd(activity);
	}

	public void showOffers(Context context, AppListener listener) {
		AppConnect.getInstance(context).showOffers(context, listener);
	}

	public void close(Activity activity) {
		Dialog popAdDialog = AppConnect.getInstance(activity).getPopAdDialog();
		// The dialog is dismissed only when it exists and is showing.
		if (popAdDialog != null && popAdDialog.isShowing())
			popAdDialog.dismiss();
	}

	/**
	 * status 0 不显示 ； 1: 可点击 但不显示 完成任务 需求的个数； 2: 进度条达到最大， 文字显示 完成情况
	 */
	public void setTaskLimitationAndState(JSONObject json) {
		if (null == json)
			return;
		// Each missing or null field gets a default: name "", task 0, status 0 and adname " ".
		name = json.isNull("name") ? "" : json.optString("name");
		wanpuTotalTasks = json.isNull("task") ? 0 : json.optInt("task");
		wanpuState = json.isNull("status") ? 0 : json.optInt("status");
		adname = json.isNull("adname") ? " " : json.optString("adname");
	}

	public void updateState() {
		// Status 0 is left as it is, so counts are never adjusted while the wall is hidden.
		if (wanpuState == 0)
			return;
		// Negative counts are reset to 0 of 0 and marked complete (2). If finished reaches the
		// total, finished is clamped and the state set to 2: 7 of 5 becomes 5 of 5, while 3 of 5
		// is left unchanged. A total of 0 always ends in state 2.
		if (wanpuFinishedTasks < 0 || wanpuTotalTasks < 0) {
			wanpuFinishedTasks = 0;
			wanpuTotalTasks = 0;
			wanpuState = 2;
		} else if (wanpuFinishedTasks >= wanpuTotalTasks) {
			wanpuFinishedTasks = wanpuTotalTasks;
			wanpuState = 2;
		}
	}
}
