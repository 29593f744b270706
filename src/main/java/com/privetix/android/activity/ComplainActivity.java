/*
 * Lets the user file a complaint against one of seven third-party controllers. The chosen radio
 * button picks a key from thirds, the text box gives the complaint, and commit posts both with the
 * app id and the DeviceManager.getIMEI value as udid to complainUrl. The radio buttons are given
 * ids 0 to 6, so a checked id indexes thirds directly, and each button's label and posted key come
 * from the same controller singleton. The response handler reads the JSON code, shows a toast on
 * the UI thread, hides the progress bar and closes the activity only on success.
 */
package com.privetix.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.AdwoControler;
import com.privetix.android.tools.thirdParty.DianleControler;
import com.privetix.android.tools.thirdParty.DomobControler;
import com.privetix.android.tools.thirdParty.EscoreControler;
import com.privetix.android.tools.thirdParty.WinadControler;
import com.privetix.android.tools.thirdParty.YoumiControler;
import com.privetix.android.view.MyActionBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainActivity extends BaseSherlockActivity {

	private static final String TAG = "ComplainActivity";

	View rootView;

	RadioGroup mFlowRadioGroup;
	RadioButton rb0;
	RadioButton rb1;
	RadioButton rb2;
	RadioButton rb3;
	RadioButton rb4;
	RadioButton rb5;
	RadioButton rb6;

	Button btnCommit;
	EditText mEditText;
	TextView tv_complain_tip3;
	ProgressBar mProgressBar;

	/**
	 * Posted keys, in the same order as rb0 to rb6; initRadioButtons gives each button its index
	 * here as its id, so the two orders must stay matched.
	 */
	String[] thirds = new String[] { AdControler.getInstance().adname,
			YoumiControler.getInstance().adname,
			EscoreControler.getInstance().adname,
			DomobControler.getInstance().adname,
			DianleControler.getInstance().adname,
			AdwoControler.getInstance().adname,
			WinadControler.getInstance().adname

	};

	/**
	 * Selected key; it stays null until a radio button is checked, and commit is refused while it
	 * is null.
	 */
	String third = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		mPageName = getResources()
				.getString(R.string.activity_name_complain);
		initActionBar();

		// rootView is inflated before initView because every view lookup goes through it.
		rootView = View.inflate(this, R.layout.activity_complain, null);
		initView();
		addContentView(rootView);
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
		customView.setTitle(getResources().getString(R.string.no_points_given));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(16);
		actionBar.setCustomView(customView);
	}

	private void initView() {
		findViews();
		initRadioButtons();
		btnCommit.setOnClickListener(commitListener);
	}

	private View.OnClickListener commitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			checkToCommit();
		}
	};

	protected void checkToCommit() {

		// The checks run in order, a chosen key first and then non-empty text; each failure shows
		// a toast and sends nothing.
		if (third == null) {
			showNoBadEggDialog();
			return;
		}

		String content = null;
		Editable mEditable = mEditText.getEditableText();
		if (mEditable != null) {
			content = mEditable.toString();
		}

		// Only an exactly empty string is refused; text made only of spaces is still posted.
		if (content == null || "".equals(content)) {
			showNoContentDialog();
			return;
		}

		RequestParams params = new RequestParams();
		params.put("appType", "android");
		params.put("appId", PrivetixApplication.appid);
		String udid = DeviceManager.getIMEI(this);
		params.put("udid", udid);
		params.put("content", content);
		params.put("third", third);

		// The progress bar stays visible until one of the handler callbacks hides it.
		mProgressBar.setVisibility(View.VISIBLE);
		AsyncNetClient.post(complainUrl, params, commitResponseHandler);

	}
	
	private void showNoContentDialog() {
		Toast.makeText(this, R.string.complain_tip5, Toast.LENGTH_LONG).show();
	}

	private void showNoBadEggDialog() {
		Toast.makeText(this, R.string.complain_tip4, Toast.LENGTH_LONG).show();
	}

	final String complainUrl = "http://m.portal.example/mobile/apps/jifen.php?action=complaint";

	boolean commitSucceed = false;
	private AsyncHttpResponseHandler commitResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode,
				Header[] headers, String content) {
			super.onSuccess(statusCode, headers, content);

			// A null body takes neither branch, so the progress bar stays shown and no toast
			// appears.
			if (content != null) {
				// Submitted only when the reply's "code" is 0; another code or a reply that is not
				// JSON is a failure.
				int code = -1;
				try {
					// The fallback of -1 makes a missing code a failure; for example, {"code":0}
					// succeeds and {"msg":"x"} fails.
					code = new JSONObject(content).optInt("code", -1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (code == 0) {
					commitSucceed = true;
					runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							Toast mToast = Toast.makeText(ComplainActivity.this,
									"投诉已经提交", Toast.LENGTH_SHORT);
							mToast.show();
							mProgressBar.setVisibility(View.GONE);

							// finish runs only on success, so after a failure the typed text stays
							// for another try.
							finish();
						}
					});
				} else {
					commitSucceed = false;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast mToast = Toast.makeText(ComplainActivity.this,
									"提交失败！", Toast.LENGTH_SHORT);
							mToast.show();
							mProgressBar.setVisibility(View.GONE);

						}
					});
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Network and HTTP errors end here with the same toast and progress-bar reset as a
			// rejected reply, and no finish.
			super.onFailure(error, content);
			commitSucceed = false;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ComplainActivity.this, "提交失败！",
							Toast.LENGTH_SHORT).show();
					mProgressBar.setVisibility(View.GONE);
				}
			});
		}
	};

	private void initRadioButtons() {

		rb0.setText(AdControler.getInstance().name);
		rb1.setText(YoumiControler.getInstance().name);
		rb2.setText(EscoreControler.getInstance().name);
		rb3.setText(DomobControler.getInstance().name);
		rb4.setText(DianleControler.getInstance().name);
		rb5.setText(AdwoControler.getInstance().name);
		rb6.setText(WinadControler.getInstance().name);

		// Replacing the layout ids with 0 to 6 lets onCheckedChanged use checkedId as an index;
		// for example, checking rb3 selects thirds[3], the fourth controller's adname.
		rb0.setId(0);
		rb1.setId(1);
		rb2.setId(2);
		rb3.setId(3);
		rb4.setId(4);
		rb5.setId(5);
		rb6.setId(6);

		mFlowRadioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
	}

	private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// checkedId is one of the ids 0 to 6 set in initRadioButtons, which keeps it inside
			// the seven-entry array.
			third = thirds[checkedId];
		}
	};

	private void findViews() {

		// Lookups go through rootView because it is not yet the content view when initView runs.
		mFlowRadioGroup = (RadioGroup) rootView.findViewById(R.id.frg);

		rb0 = (RadioButton) mFlowRadioGroup.findViewById(R.id.rb0);
		rb1 = (RadioButton) mFlowRadioGroup.findViewById(R.id.rb1);
		rb2 = (RadioButton) mFlowRadioGroup.findViewById(R.id.rb2);
		rb3 = (RadioButton) mFlowRadioGroup.findViewById(R.id.rb3);
		rb4 = (RadioButton) mFlowRadioGroup.findViewById(R.id.rb4);
		rb5 = (RadioButton) mFlowRadioGroup.findViewById(R.id.rb5);
		rb6 = (RadioButton) mFlowRadioGroup.findViewById(R.id.rb6);

		btnCommit = (Button) rootView.findViewById(R.id.btn_commit);

		mEditText = (EditText) rootView.findViewById(R.id.et_in_complain_act);
		mProgressBar = (ProgressBar) rootView
				.findViewById(R.id.pb_committing);
		tv_complain_tip3 = (TextView) rootView
				.findViewById(R.id.tv_complain_tip3);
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

}
