/*
 * Abstract fragment base that logs each onCreate under a fixed tag and requires subclasses to
 * supply initViews.
 */
package com.privetix.android.base;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.privetix.android.util.Logger;

public abstract class BaseFragment2 extends SherlockFragment {

	private static final String TAG = "BaseFragment";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(TAG, "onCreate");
	}

	public abstract void initViews();

}
