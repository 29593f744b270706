// Stands in for the Umeng social share SDK's UMSocialService; the share panel is the system's share chooser.
package com.umeng.socialize.controller;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMVideo;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final ArrayList<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
	private String shareContent;
	private UMVideo shareMedia;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMVideo media) {
		shareMedia = media;
	}

	public void registerListener(SnsPostListener listener) {
		listeners.add(listener);
	}

	/** Offers the share text and the video's url to the apps that can send text. */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareMedia == null ? shareContent : shareContent + " " + shareMedia.url);
		for (SnsPostListener listener : listeners) {
			listener.onStart();
		}
		activity.startActivity(Intent.createChooser(send, shareMedia == null ? null : shareMedia.title));
	}
}
