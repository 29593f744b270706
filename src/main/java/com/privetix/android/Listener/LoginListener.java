package com.privetix.android.Listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.LoginActivity;

public class LoginListener implements View.OnClickListener{
	Context mContext = null;
	public LoginListener(Context context){
		this.mContext = context;
	}
	
	@Override
	public void onClick(View v) {
		// A non-activity context would need FLAG_ACTIVITY_NEW_TASK to start this activity.
		Intent it = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(it);
	}

}
