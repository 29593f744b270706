package com.privetix.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.util.Logger;

public class AboutActivity extends BaseSherlockActivity implements
		View.OnClickListener {

	private static final String TAG = "AboutActivity";

	private ImageButton backButton;
	private ImageButton searchButton;
	private ImageButton ibtnRefresh;
	private TextView tvCompanyNetAddress;
	private TextView tvVersionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hasFragment = false;

		mPageName = getResources().getString(R.string.activity_name_about);

		RelativeLayout view = (RelativeLayout) View.inflate(
				AboutActivity.this, R.layout.activity_about, null);

		initView(view);

		// Assumes super.onCreate already set a layout holding this container; otherwise rl is null
		// here.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.root_activity_view_container);
		rl.setBackgroundResource(R.drawable.activity_about_bg);
		rl.addView(view);

		// The address link is built in code at the container bottom, while the one in the inflated
		// layout is hidden in initView; both open the same URL.
		mTextView = new TextView(this);
		mTextView.setText(R.string.company_net_address);
		mTextView.setTextSize(15);
		mTextView.setTextColor(0xff008ae1);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// These parent rules treat any non-zero value as true, so the id here works only as that
		// flag.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.root_activity_view_container);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.root_activity_view_container);
		// Layout margins are in pixels, not dp.
		lp.bottomMargin = 2;
		mTextView.setLayoutParams(lp);
		mTextView.setOnClickListener(this);
		rl.addView(mTextView);
		
		setupActionBar();
		// Must run after initView, which assigns tvVersionCode.
		initData();
		
	}

	private void initData() {
		tvVersionCode.setText("版本：" + getVersionName());
	}

	private String getVersionName() {
		try {
			// ---get the package info---
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only if the app's own package is not found; the version text then ends in
		// "null".
		return null;
	}

	private void initView(RelativeLayout view) {
		tvCompanyNetAddress = (TextView) view
				.findViewById(R.id.tv_company_net_address);
		tvVersionCode = (TextView) view.findViewById(R.id.tv_version_code);
		
		tvCompanyNetAddress.setOnClickListener(this);
		
		tvCompanyNetAddress.setVisibility(View.GONE);
	}

	private void setupActionBar() {

		View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_customview_channel, null);

		backButton = (ImageButton) customView.findViewById(R.id.ibtn_back);
		ibtnRefresh = (ImageButton)customView.findViewById(R.id.ibtn_refresh);
		searchButton = (ImageButton)customView.findViewById(R.id.ibtn_search);

		backButton.setOnClickListener(this);
		ibtnRefresh.setOnClickListener(this);
		
		// INVISIBLE keeps the buttons' space in the custom bar layout; refresh keeps its listener
		// but cannot be tapped while hidden.
		ibtnRefresh.setVisibility(View.INVISIBLE);
		searchButton.setVisibility(View.INVISIBLE);
		((TextView) customView.findViewById(R.id.tv_title)).setText( getString(R.string.activity_about_title));
		ActionBar actionBar = getSupportActionBar();
		// Only the custom view shows, so the system title and home icon are dropped and the custom
		// bar supplies them.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);

	}

	@Override
	public void onClick(View v) {
		// Matches by identity against the views kept from setup and the code-built link.
		if(v == backButton){
			finish();
		}else if(v == tvCompanyNetAddress || v ==  mTextView){
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(getString(R.string.copyrightURL));
				intent.setData(uri);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	}
	
	TextView mTextView;
}
