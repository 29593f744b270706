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
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.util.Logger;

public class AboutActivity extends BaseSherlockActivity2 implements View.OnClickListener {


	private static final String TAG = "AboutActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		umengPageDisabled = false;
		pageName = getResources().getString(R.string.activity_name_about);
		RelativeLayout aboutRoot = (RelativeLayout) View.inflate(this,
				R.layout.activity_about, null);
		bindViews(aboutRoot);

		// The container is looked up in the activity's current content, so it must already be
		// there after super.onCreate; the about layout becomes its child.
		RelativeLayout viewContainer = (RelativeLayout) this
				.findViewById(R.id.root_activity_view_container);
		viewContainer.setBackgroundResource(R.drawable.activity_about_bg);
		viewContainer.addView(aboutRoot);

		companyNetAddressView = new TextView(this);
		companyNetAddressView.setText(R.string.company_net_address);
		companyNetAddressView.setTextSize(15);
		companyNetAddressView.setTextColor(0xFF008AE1);
		// Anchored at the bottom centre of the container with a 2-pixel bottom margin; the text
		// size 15 is in scaled pixels, the default unit of setTextSize.
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				R.id.root_activity_view_container);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,
				R.id.root_activity_view_container);
		params.bottomMargin = 2;
		companyNetAddressView.setLayoutParams(params);
		companyNetAddressView.setOnClickListener(this);
		viewContainer.addView(companyNetAddressView);

		setupActionBar();
		createExitPopup();
	}

	TextView companyNetAddressView;

	private void createExitPopup() {
		versionText.setText("版本：" + initExitDialog2());
	}

	/**
	 * Returns the installed versionName, or null when the package lookup throws
	 * NameNotFoundException.
	 */
	private String initExitDialog2() {
		String version = null;

		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			version = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	private ImageButton backButton;
	private ImageButton refreshButton;
	private ImageButton searchButton;
	private TextView companyNetAddressText;
	private TextView versionText;

	private void bindViews(RelativeLayout parent) {
		companyNetAddressText = (TextView) parent.findViewById(R.id.tv_company_net_address);
		versionText = (TextView) parent.findViewById(R.id.tv_version_code);
		
		// The layout's own address text keeps the click listener but is hidden, so the view built
		// in onCreate is the visible link; both reach the same branch in onClick.
		companyNetAddressText.setOnClickListener(this);
		companyNetAddressText.setVisibility(View.GONE);
	}

	private void setupActionBar() {
		View actionBarButtonView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_customview_channel, null);
		backButton = (ImageButton) actionBarButtonView.findViewById(R.id.ibtn_back);
		refreshButton = (ImageButton) actionBarButtonView.findViewById(R.id.ibtn_refresh);
		searchButton = (ImageButton) actionBarButtonView.findViewById(R.id.ibtn_search);

		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		
		// INVISIBLE rather than GONE keeps the hidden buttons' space in the action bar layout.
		refreshButton.setVisibility(View.INVISIBLE);
		searchButton.setVisibility(View.INVISIBLE);

		TextView titleView = (TextView) actionBarButtonView.findViewById(R.id.tv_title);
		titleView.setText(this.getString(R.string.activity_about_title));
		ActionBar actionBar = getSupportActionBar();
		// Only the custom-view option is set, so the action bar's other display options are
		// cleared.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(actionBarButtonView);
	}

	/**
	 * Any view other than the back button and the two link texts, the refresh button included,
	 * matches no branch and does nothing. ActivityNotFoundException, thrown when no app can open
	 * the URL, is caught so the click does not end the screen.
	 */
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			this.finish();
		} else if (v == companyNetAddressText
				|| v == companyNetAddressView) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getString(R.string.copyrightURL)));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log(TAG, "onPause");
	}
}
