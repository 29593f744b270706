/*
 * Receives the Picasso load result for the ad image and decides what the ad does next. On success
 * it shows the ad layout and brings it to the front, then either reports a click and ends the ad
 * at once or attaches a tap or touch listener. On error it ends the ad straight away.
 */
package com.privetix.android.adapter2;

import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.tools.thirdParty.AdControler;
import com.squareup.picasso.Callback;

/**
 * 广告加载完成回调
 */
class AdLoadCallback implements Callback {

	final VideoDetailListViewAdapter3 adapter;

	final VideoDetailListViewAdapter3.HeadViewHolder holder;

	final Handler handler;

	final Runnable runnable;

	final RelativeLayout layout;

	AdLoadCallback(VideoDetailListViewAdapter3 adapter, RelativeLayout layout, VideoDetailListViewAdapter3.HeadViewHolder holder, Handler handler, Runnable runnable){
		this.adapter = adapter;
		this.layout = layout;
		this.holder = holder;
		this.handler = handler;
		this.runnable = runnable;
	}

	@Override
	public void onSuccess() {
		layout.setVisibility(View.VISIBLE);
		layout.bringToFront();

		Logger.debug("spy", "currnetAdInfo.link == " + adapter.adInfo.link);
		/*
		 * 广告图片加载成功后，若广告类型为9则直接执行广告点击；
		 * 类型无法解析时才为广告图片设置点击或触摸监听
		 */
		try {
			// Integer.valueOf throws NumberFormatException for a null or non-numeric type, and the
			// catch below turns that into listener setup; a numeric type other than 9 attaches
			// nothing.
			if(9 == Integer.valueOf(adapter.adInfo.type)) {
				AdControler.getInstance().onAdClick(adapter.activity, adapter.adInfo, "VideoDetailPage");
				adapter.finishAdvertisement(holder, handler, runnable);
			}
		} catch(Exception e) {
			e.printStackTrace();

			// Download links get a touch listener that consumes every touch, so no click ever
			// fires on them; other links get a clickable image with AdClickListener.
			if(ScreenUtil.isDownloadLink(adapter.adInfo.link)) {
				holder.adImage.setOnClickListener(null);
				holder.adImage.setOnTouchListener(new DisallowInterceptTouchListener(this));
			} else {
				holder.adImage.setClickable(true);
				holder.adImage.setOnClickListener(new AdClickListener(this));
			}
		}
	}

	@Override
	public void onError() {
		adapter.finishAdvertisement(holder, handler, runnable);
	}
}
