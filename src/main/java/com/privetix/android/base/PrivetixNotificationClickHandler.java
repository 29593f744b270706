/*
 * Umeng push click handler. It overrides only custom actions, which can show the message's custom
 * text as a long toast. Launching the app, opening an activity, opening a URL and general handling
 * all pass straight to the library's default behaviour.
 */
package com.privetix.android.base;

import android.content.Context;
import android.widget.Toast;

import com.umeng.message.UmengNotificationClickHandler;

class PrivetixNotificationClickHandler extends UmengNotificationClickHandler {
	final PrivetixApplication application;

	PrivetixNotificationClickHandler(final PrivetixApplication privetixApplication) {
		application = privetixApplication;
	}

	@Override
	public void dealWithCustomAction(final Context context, final com.umeng.message.entity.UMessage pushMessage) {
		// A toast appears only when extra is non-null and its "action" entry equals "showToast". Any
		// other custom action does nothing.
		if ((pushMessage.extra != null) && ("showToast".equals(pushMessage.extra.get("action")))) {
			Toast.makeText(context, pushMessage.custom, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void handleMessage(final Context context, final com.umeng.message.entity.UMessage pushMessage) {
		// Delegates to the library's default handling, with no extra logic.
		super.handleMessage(context, pushMessage);
	}

	@Override
	public void launchApp(final Context context, final com.umeng.message.entity.UMessage pushMessage) {
		super.launchApp(context, pushMessage);
	}

	@Override
	public void openActivity(final Context context, final com.umeng.message.entity.UMessage pushMessage) {
		super.openActivity(context, pushMessage);
	}

	@Override
	public void openUrl(final Context context, final com.umeng.message.entity.UMessage pushMessage) {
		super.openUrl(context, pushMessage);
	}
}
