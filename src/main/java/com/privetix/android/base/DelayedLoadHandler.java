/*
 * Turns the delayed loadMessage from ViewsReadyListener into a background reload. State 4 makes
 * parseResponse replace the lists without a toast and leaves the loading views as they are, and
 * other message codes are ignored.
 */
package com.privetix.android.base;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak") class DelayedLoadHandler extends Handler{
	
	final BaseTabFragment fragment;
	
	DelayedLoadHandler(BaseTabFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.what == fragment.loadMessage){
			fragment.loadState = 4;
			fragment.contentLoader.onStart();
		}
	};
}
