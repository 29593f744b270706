/*
 * Response handler for the remote config request, reading only the "android" object of the body.
 * It rebuilds the time-slot list, stores the rule and description strings, and hands each
 * recognised third-party entry to its offer controller together with that entry's position. Its
 * only state is the application reference; every result goes into static fields shared with the
 * rest of the app.
 */
package com.privetix.android.base;

import com.privetix.android.entity.TimeSlot;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.thirdParty.AdControler;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the remote config. Time slots, the rule and description strings, and the third-party
 * offer list are all written into static fields of PrivetixApplication.
 */
class ConfigResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final PrivetixApplication application;

	ConfigResponseHandler(final PrivetixApplication privetixApplication) {
		application = privetixApplication;
	}

	@Override
	public void onSuccess(final int stateCode, final Header[] headers, final String responseBody) {
		super.onSuccess(stateCode, headers, responseBody);

		if (responseBody != null) {
			try {
				// A body that is not valid JSON throws here, before any field has changed.
				JSONObject obj = new JSONObject(responseBody);
				Logger.info("PrivetixApplication", "obj == " + obj);

				JSONObject androidConfigInfo = (!obj.isNull("android")) ? obj.optJSONObject("android") : null;

				if (androidConfigInfo != null) {
					// The video list is cleared and rebuilt only when "timeBucket" is present;
					// when the key is missing or null, the previous list stays.
					if (androidConfigInfo.isNull("timeBucket") == false) {
						PrivetixApplication.videoList.clear();
						JSONArray timeArray = androidConfigInfo.optJSONArray("timeBucket");
						TimeSlot timeSlot;

						if (timeArray != null) {
							for (int i = 0; i < timeArray.length(); i++) {
								// Array elements that are not JSON objects are skipped.
								timeSlot = timeArray.optJSONObject(i) != null ? new TimeSlot(timeArray.optJSONObject(i)) : null;

								if (timeSlot != null) {
									PrivetixApplication.videoList.add(timeSlot);
								}
							}
						}

						if (PrivetixApplication.videoList.size() > 1) {
							Collections.sort(PrivetixApplication.videoList, new TimeSlotComparator(this));
						}
					}

					// Both a missing rule and an empty rule end up as the string "null". A missing
					// description also becomes "null", but an empty description stays empty.
					PrivetixApplication.cachedToken = androidConfigInfo.isNull("rule") ? "null" : androidConfigInfo.optString("rule");

					if ("".equals(PrivetixApplication.cachedToken)) {
						PrivetixApplication.cachedToken = "null";
					}

					PrivetixApplication.cachedSession = androidConfigInfo.isNull("description") ? "null" : androidConfigInfo.optString("description");
					Logger.info("PrivetixApplication", "rule == " + PrivetixApplication.cachedToken);
					Logger.info("PrivetixApplication", "description == " + PrivetixApplication.cachedSession);
					JSONArray third = !androidConfigInfo.isNull("third") ? androidConfigInfo.optJSONArray("third") : null;
					Logger.error("PrivetixApplication", "third == " + third);

					if (third != null) {
						int length = third.length();

						if (length > 0) {
							JSONObject obj2;
							// A new list is made only when the array has entries; with an empty or
							// missing array the old downloadedPaths and isSearching are left as
							// they were.
							PrivetixApplication.downloadedPaths = new ArrayList<String>();

							for (int i = 0; i < length; i++) {
								// Elements that are not objects, or that have no "adname", are
								// skipped, yet i still counts them. For
								// [{adname:"youmi"},{},{adname:"waps"}], Youmi gets index 0,
								// AdControler gets sort 2, and the list becomes ["youmi","waps"].
								obj2 = third.optJSONObject(i) == null || third.optJSONObject(i).isNull("adname") ? null : third.optJSONObject(i);

								if (obj2 != null) {
									String name = obj2.optString("adname");

									// Each known name configures its controller, records its raw
									// position and adds the name to downloadedPaths in array
									// order. Unknown names are ignored and left out of the list.
									if ("waps".equals(name)) {
										AdControler.getInstance().setTaskLimitationAndState(obj2);
										AdControler.getInstance().sort = i;
										PrivetixApplication.downloadedPaths.add("waps");
									} else if ("domob".equals(name)) {
										DomobOfferController.getInstance().parseConfig(obj2);
										DomobOfferController.getInstance().index = i;
										PrivetixApplication.downloadedPaths.add("domob");
									} else if ("youmi".equals(name)) {
										YoumiController.getInstance().parseConfig(obj2);
										YoumiController.getInstance().index = i;
										PrivetixApplication.downloadedPaths.add("youmi");
									} else if ("dianjoy".equals(name)) {
										DianleOfferController.getInstance().parseConfig(obj2);
										DianleOfferController.getInstance().index = i;
										PrivetixApplication.downloadedPaths.add("dianjoy");
									} else if ("yijifen".equals(name)) {
										EscoreOfferController.getInstance().parseConfig(obj2);
										EscoreOfferController.getInstance().index = i;
										PrivetixApplication.downloadedPaths.add("yijifen");
									} else if ("winads".equals(name)) {
										WinadController.getInstance().parseConfig(obj2);
										WinadController.getInstance().index = i;
										PrivetixApplication.downloadedPaths.add("winads");
									} else if ("adwo".equals(name)) {
										AdwoOfferController.getInstance().parseConfig(obj2);
										AdwoOfferController.getInstance().index = i;
										PrivetixApplication.downloadedPaths.add("adwo");
									} else if ("qumi".equals(name)) {
										QumiAds.getInstance().parseConfig(obj2);
										QumiAds.getInstance().index = i;
										PrivetixApplication.downloadedPaths.add("qumi");
									} else if ("limei".equals(name)) {
										LimeiOfferController.getInstance().parseConfig(obj2);
										LimeiOfferController.getInstance().index = i;
										PrivetixApplication.downloadedPaths.add("limei");
									}
								}
							}

							PrivetixApplication.isSearching = true;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(final Throwable throwable, final String responseBody) {
		super.onFailure(throwable, responseBody);
		throwable.printStackTrace();
	}
}
