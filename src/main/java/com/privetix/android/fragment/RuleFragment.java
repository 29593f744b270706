/*
 * Fills the rule layout's single text view each time the view is created. Both the text and the
 * color choice come from static fields of PrivetixApplication, and the remaining overrides only
 * log.
 */
package com.privetix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.util.Logger;

/**
 * Shows the text from PrivetixApplication.rule, with a text color chosen by PrivetixApplication.appid.
 */
public class RuleFragment extends BaseSherlockFragment {

	private static final String TAG = "RuleFragment";

	private View view;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The page name comes from a string resource, so it follows the app's resources rather
		// than TAG.
		this.mPageName=getResources().getString(R.string.frag_name_rule);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		Logger.i(TAG, "onCreateView");

		// attachToRoot is false because the fragment framework adds the returned view to
		// container.
		view = inflater.inflate(R.layout.fragment_rule, container, false);

		TextView tvRule = (TextView) view.findViewById(R.id.tv_rule);

		// Appids other than the five listed keep the color set in the layout; 1 and 5 share one
		// color, 4 and 16 another.
		if ("1".equals(PrivetixApplication.appid)) {
			tvRule.setTextColor(0xFF6E6E6E);
		} else if ("4".equals(PrivetixApplication.appid)) {
			tvRule.setTextColor(0xFF947509);
		} else if ("5".equals(PrivetixApplication.appid)) {
			tvRule.setTextColor(0xFF6E6E6E);
		} else if ("16".equals(PrivetixApplication.appid)) {
			tvRule.setTextColor(0xFF947509);
		} else if ("24".equals(PrivetixApplication.appid)) {
			tvRule.setTextColor(0xFF333333);
		}

		tvRule.setText(PrivetixApplication.rule);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	}

}
