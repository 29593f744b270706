/*
 * Stops the parent from intercepting touches on the ad image and consumes every event, so the
 * image never gets its own click handling.
 */
package com.privetix.android.adapter2;

import android.view.MotionEvent;
import android.view.View;

import com.privetix.android.util.Logger;

/**
 * 禁止事件拦截监听器
 * 
 * 阻止父容器拦截广告图片收到的触摸事件。
 */
class DisallowInterceptTouchListener implements View.OnTouchListener {

	final AdLoadCallback owner;

	DisallowInterceptTouchListener(AdLoadCallback owner){
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Logger.debug("spy", "onTouch");
		v.getParent().requestDisallowInterceptTouchEvent(true);
		// 返回true表示消费该事件
		return true;
	}
}
