/*
 * Opens LoginActivity on click, starting it from the context given at construction with an intent
 * that carries no extras.
 */
package com.privetix.android.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.LoginActivity;

public class OpenLoginListener implements View.OnClickListener {
	Context context = null;

	public OpenLoginListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
}
