/*
 * Turns the reply to a play-address request into a player source. On success it parses the JSON,
 * takes the first object in data.video_list, Base64-decodes its main_url into a UTF-8 play URL,
 * and passes that URL and its definition to setPlayerSource. If no URL comes out, or the request
 * fails, it plays the address from PrivetixApplication.getTranslateVideoUrl for the original url.
 * A JSON parse error plays the original url unchanged.
 */
package com.privetix.android.adapter2;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.util.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class LetvUrlResponseHandler extends AsyncHttpResponseHandler {
	
	final VideoDetailListViewAdapter3 adapter;

	final TextView view;
	
	final String url;

	LetvUrlResponseHandler(VideoDetailListViewAdapter3 adapter, String url, TextView view){
		this.adapter = adapter;
		this.url = url;
		this.view = view;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		super.onSuccess(statusCode, headers, content);

		String realUrl = "";
		String definition = "";
		String playUrl = "";
		try {
			// An empty or null body skips everything, so setPlayerSource is not called at all for
			// it.
			if (!TextUtils.isEmpty(content)) {
				JSONObject jsonObject = new JSONObject(content);
				
				// A missing code reads as -1, and any code other than 0 goes straight to the
				// fallback below.
				int code = jsonObject.optInt("code", -1);

				if (code == 0) {
					JSONObject dataObject = jsonObject.optJSONObject("data");

					if (dataObject != null) {
						JSONObject videoList = dataObject.optJSONObject("video_list");
						// With no video_list, an empty object makes the loop run zero times.
						if (videoList == null) {
							videoList = new JSONObject();
						}

						@SuppressWarnings("unchecked")
						Iterator<String> videoListKeys = (Iterator<String>) videoList.keys();

						while (videoListKeys.hasNext()) {
							// The first value that is an object ends the loop after decoding. A
							// missing main_url decodes to an empty string, which still leads to
							// the fallback but keeps that entry's definition.
							JSONObject videoObject = videoList.optJSONObject(videoListKeys.next());

							if (videoObject != null) {
								realUrl = videoObject.optString("main_url");
								definition = videoObject.optString("definition");

								// realUrl为要解码的字符串
								byte[] decode = Base64.decode(realUrl, Base64.DEFAULT);
								
								try {
									// 这里的"UTF-8"表示设置编码字符集的指定的编码方法
									playUrl = new String(decode, "UTF-8");
									break;
								} catch (UnsupportedEncodingException ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}

				// definition may already be filled here, so the fallback URL can carry a
				// definition read from the reply.
				if (TextUtils.isEmpty(playUrl)) {
					String translateVideoUrl = PrivetixApplication.getTranslateVideoUrl(PrivetixApplication.videoSourceSwitchArray, url);

					Log.e("VideoDetailListViewAdapter", "playUrl == " + playUrl);
					Log.e("VideoDetailListViewAdapter", "translateVideoUrl == " + translateVideoUrl);
					adapter.setPlayerSource(translateVideoUrl, view, definition);
				} else {
					Log.i("VideoDetailListViewAdapter", "playUrl == " + playUrl);
					adapter.setPlayerSource(playUrl, view, definition);
				}

				Logger.info("VideoDetailListViewAdapter", playUrl);
			}
		} catch (JSONException e1) {
			Log.e("VideoDetailListViewAdapter", "initLetvClound: e1 == " + e1);
			adapter.setPlayerSource(url, view, "");
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		String translateVideoUrl = PrivetixApplication.getTranslateVideoUrl(PrivetixApplication.videoSourceSwitchArray, url);
		adapter.setPlayerSource(translateVideoUrl, view, "");
	}
}
