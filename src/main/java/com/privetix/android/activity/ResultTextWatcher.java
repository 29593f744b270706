/*
 * Keeps SearchResultActivity.clearButton in step with the keyword box: an exactly empty box hides
 * it, and any other text, spaces included, shows it.
 */
package com.privetix.android.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear icon only while the keyword box has text.
 */
class ResultTextWatcher implements TextWatcher {

	final SearchResultActivity activity;

	ResultTextWatcher(SearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if ("".equals(s.toString())) {
			activity.clearButton.setVisibility(View.GONE);
		} else {
			activity.clearButton.setVisibility(View.VISIBLE);
		}
	}
}
