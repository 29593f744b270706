/*
 * Builds the complaint form for points that were not credited. onCreate sets the page name, puts a
 * custom title view in the action bar, inflates the form and hands it to the base container.
 * initViews labels the radio buttons from five offer controllers and fills complainTypes in the
 * same order, so a button's new id also indexes the list. submit() checks selectedType and the
 * typed text, then shows the progress view and posts the form.
 */
package com.privetix.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.ads.AdwoOfferController;
import com.privetix.android.ads.DianleOfferController;
import com.privetix.android.ads.DomobOfferController;
import com.privetix.android.ads.EscoreOfferController;
import com.privetix.android.ads.LimeiOfferController;
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.view.MyActionBarView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 积分没有到账的投诉页：选一个积分墙、填写说明后提交。
 */
public class ComplainActivity2 extends BaseSherlockActivity2 {

	/**
	 * The action parameter is already part of this address, so submit() only adds the form fields.
	 */
	private static final String COMPLAIN_URL = "http://m.portal.example/mobile/apps/jifen.php?action=complaint";

	/**
	 * 积分墙的adname，下标就是对应单选按钮的ID
	 */
	ArrayList<String> complainTypes = new ArrayList<String>();

	/**
	 * Stays null until a wall is picked; while it is null, submit() shows complain_tip4 and posts
	 * nothing.
	 */
	String selectedType = null;

	boolean submitted = false;

	/**
	 * 提交中显示，收到结果后隐藏
	 */
	View formLayout;

	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = getResources().getString(R.string.activity_name_complain);
		initActionBar();
		View contentView = View.inflate(this, R.layout.activity_complain, null);
		initViews(contentView);
		addToContainer(contentView);
	}

	private void initActionBar() {
		MyActionBarView titleView = new MyActionBarView(this);
		titleView.setVersion("3");
		titleView.setIbtnbackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setTitle(getResources().getString(R.string.no_points_given));

		ActionBar actionBar = getSupportActionBar();
		// Only the custom-view flag is set, so the action bar drops its default title and home
		// area and shows just titleView.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(titleView);
	}

	private void initViews(View contentView) {
		RadioGroup typeGroup = (RadioGroup) contentView.findViewById(R.id.frg);
		// The layout has seven buttons but only five wall names, so the loop below hides rb5 and
		// rb6.
		int[] buttonIds = new int[] { R.id.rb0, R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5, R.id.rb6 };
		String[] names = new String[] { EscoreOfferController.getInstance().wallName,
				DomobOfferController.getInstance().wallName,
				DianleOfferController.getInstance().wallName,
				AdwoOfferController.getInstance().wallName,
				LimeiOfferController.getInstance().wallName };
		// Added in the same order as names, so button i shows names[i] and its adName is
		// complainTypes.get(i).
		complainTypes.add(EscoreOfferController.getInstance().adName);
		complainTypes.add(DomobOfferController.getInstance().adName);
		complainTypes.add(DianleOfferController.getInstance().adName);
		complainTypes.add(AdwoOfferController.getInstance().adName);
		complainTypes.add(LimeiOfferController.getInstance().adName);

		// Buttons past the known offer walls are hidden.
		for (int i = 0; i < buttonIds.length; i++) {
			RadioButton button = (RadioButton) typeGroup.findViewById(buttonIds[i]);
			if (i < names.length) {
				button.setText(names[i]);
				// Each button is found by its layout id before its id is replaced with i (0 to 4),
				// so the lookup in this loop still works.
				button.setId(i);
			} else {
				// GONE rather than INVISIBLE, so the unused buttons take no space in the group.
				button.setVisibility(View.GONE);
			}
		}
		typeGroup.setOnCheckedChangeListener(new ComplainTypeListener(this));

		contentEdit = (EditText) contentView.findViewById(R.id.et_in_complain_act);
		formLayout = contentView.findViewById(R.id.pb_committing);
		Button submitButton = (Button) contentView.findViewById(R.id.btn_commit);
		submitButton.setOnClickListener(new ComplainSubmitListener(this));
	}

	/**
	 * 没选积分墙或没写内容时提示，否则提交投诉
	 */
	void submit() {
		if (selectedType == null) {
			Toast.makeText(this, R.string.complain_tip4, Toast.LENGTH_LONG).show();
			return;
		}

		// content stays null when there is no Editable; a missing Editable and empty text both end
		// in complain_tip5. The text is not trimmed, so a string of spaces passes.
		String content = null;
		Editable editable = contentEdit.getEditableText();
		if (editable != null) {
			content = editable.toString();
		}
		if (content == null || "".equals(content)) {
			Toast.makeText(this, R.string.complain_tip5, Toast.LENGTH_LONG).show();
			return;
		}

		// "third" carries selectedType, and "udid" carries the device id.
		RequestParams params = new RequestParams();
		params.put("appType", "android");
		params.put("appId", PrivetixApplication.appid);
		params.put("udid", DeviceUtil.getDeviceId(this));
		params.put("content", content);
		params.put("third", selectedType);

		// The progress view is shown before the asynchronous post, so it stays up while the
		// request runs.
		formLayout.setVisibility(View.VISIBLE);
		HttpClient2.post(COMPLAIN_URL, params, new ComplainResponseHandler(this));
	}
}
