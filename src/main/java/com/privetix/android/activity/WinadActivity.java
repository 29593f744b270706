/*
 * Shows a fixed placeholder TextView under a custom action bar. The bar's back button finishes the
 * activity, and its title is read once from the shared WinadControler instance's name field.
 */
package com.privetix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.tools.thirdParty.WinadControler;
import com.privetix.android.view.MyActionBarView;

public class WinadActivity extends BaseSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		initActionBar();
		// The content view is built in code rather than from a layout resource. initActionBar runs
		// before it but only configures the action bar.
		TextView tv=new TextView(this);
		tv.setText("sdhfdsdfdzhdfgszfxhbszdgbdzfbvzdxgbzfdb");
		setContentView(tv);
		
	}
	
	private void initActionBar() {

		MyActionBarView customView = new MyActionBarView(this);
		customView.setVersion("3");
		customView.setIbtnbackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		customView.setTitle(WinadControler.getInstance().name);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);

	}

	
}
