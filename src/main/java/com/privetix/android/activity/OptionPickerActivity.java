/*
 * Lists the strings passed in under "options" as radio buttons and returns the choice when the
 * user presses back. selectedOption is read only in onBackPressed, and RESULT_OK is sent even if
 * nothing was picked, in which case the extra is null.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.privetix.android.base.BaseSherlockActivity2;

/**
 * 单选页：把Intent里"options"给的选项列成单选按钮（ID依次为0到options.length - 1），
 * 返回时把选中的一项放在结果的"selectedOption"里。
 */
public class OptionPickerActivity extends BaseSherlockActivity2 {

	String[] options;

	String selectedOption = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must put a String[] under "options", because the loop reads options.length.
		options = getIntent().getStringArrayExtra("options");

		RadioGroup optionGroup = new RadioGroup(this);
		for (int i = 0; i < options.length; i++) {
			RadioButton button = new RadioButton(this);
			button.setText(options[i]);
			button.setId(i);
			optionGroup.addView(button);
		}
		optionGroup.setOnCheckedChangeListener(new OptionSelectListener(this));
		addToContainer(optionGroup);
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("selectedOption", selectedOption);
		// setResult runs before super.onBackPressed finishes the activity; a result set after that
		// would not reach the caller.
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}
}
