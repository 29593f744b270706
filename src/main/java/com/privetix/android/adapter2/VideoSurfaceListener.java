/*
 * Ties the player's output to a TextureView. When the texture becomes available, it wraps it in a
 * Surface kept in adapter.surface, hands that Surface to the player, and picks a source.
 * PrivetixApplication.letvSwitch, read as a percentage, decides between the video's own url and a
 * requestLetvUrl lookup. When the texture is destroyed, it detaches that Surface from the player
 * and releases it.
 */
package com.privetix.android.adapter2;

import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.util.Logger;

/**
 * 视频播放区域状态监听器
 */
class VideoSurfaceListener implements TextureView.SurfaceTextureListener {

	final VideoDetailListViewAdapter3 adapter;

	final VideoDetailListViewAdapter3.HeadViewHolder holder;

	VideoSurfaceListener(VideoDetailListViewAdapter3 adapter, VideoDetailListViewAdapter3.HeadViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Logger.info("VideoDetailListViewAdapter", "onSurfaceTextureSizeChanged");
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Logger.info("VideoDetailListViewAdapter", "onSurfaceTextureDestroyed");

		// Returning true lets the TextureView release the SurfaceTexture. The Surface kept in
		// adapter.surface is detached from the player and released here.
		if (adapter.surface != null) {
			// This runs only while adapter.surface is set, so a destroy before any surface exists,
			// or a second destroy, does nothing.
			try {
				if (adapter.mediaPlayer != null) {
					adapter.mediaPlayer.setSurface(null);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			adapter.surface.release();
			adapter.surface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		Logger.info("VideoDetailListViewAdapter", "onSurfaceTextureAvailable");

		try {
			adapter.surface = new Surface(surfaceTexture);
			adapter.mediaPlayer.setSurface(adapter.surface);

			if (PrivetixApplication.letvSwitch <= 0) {
				// 小于等于0表示0%的请求走乐视云，即不从乐视云请求地址
				adapter.setPlayerSource(adapter.videoInfo.videoUrl, holder.sourceFlagText, "");
			} else if (PrivetixApplication.letvSwitch >= 100) {
				// 走乐视云
				adapter.requestLetvUrl(adapter.activity, adapter.videoInfo.letvId, adapter.videoInfo.videoUrl, holder.sourceFlagText);
			} else {
				// 0% ~ 100%中的某个比率，例如5%
				double prob = Math.random();
				// For example, letvSwitch 5 gives a 0.05 threshold, so about one play in twenty
				// goes through requestLetvUrl, and only when letvId is non-empty.
				if (prob < PrivetixApplication.letvSwitch / 100.0F && !TextUtils.isEmpty(adapter.videoInfo.letvId)) {
					adapter.requestLetvUrl(adapter.activity, adapter.videoInfo.letvId, adapter.videoInfo.videoUrl, holder.sourceFlagText);
				} else {
					// 走本地
					adapter.setPlayerSource(adapter.videoInfo.videoUrl, holder.sourceFlagText, "");
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			// An IllegalStateException, such as setSurface on a player in the wrong state, leads
			// to restartPlayback; the other caught exceptions are only printed.
			e.printStackTrace();
			adapter.restartPlayback();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
