package com.privetix.android.tools;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMVideo;

public class DialogManager {

	/**
	 * Opens the share panel for a video: its page url, thumbnail and title, with text as the share
	 * text. platforms limits the panel; null keeps the platforms UmengShareUtils set up.
	 */
	public static void showShareVideoDialog(Activity activity, String videoUrl, String thumbUrl, String title, String text,
			UMSocialService controller, SnsPostListener listener, SHARE_MEDIA[] platforms) {
		if (platforms != null) {
			controller.getConfig().setPlatforms(platforms);
		}
		UMVideo video = new UMVideo(videoUrl);
		video.setTitle(title);
		video.setThumb(thumbUrl);
		controller.setShareContent(text);
		controller.setShareMedia(video);
		controller.registerListener(listener);
		controller.openShare(activity, false);
	}
}
