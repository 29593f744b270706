/*
 * Base activity that every screen in the app can extend: on creation it adds itself to a static
 * activity list, builds an exit confirmation dialog, inflates a shared root layout and wires a
 * hidden exit button into it. The menu key shows or hides that button, and the back key hides it
 * first when it is showing. Confirming in the dialog calls finishAll, which finishes every listed
 * activity, and onDestroy then removes each one from the list. onResume and onPause report session
 * and page events to Umeng analytics, steered by three protected fields that subclasses set.
 */
package com.privetix.android.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.privetix.android.R;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.thirdParty.ThirdpartyControler;
import com.privetix.android.tools.thirdParty.AdControler;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

public class BaseSherlockActivity2 extends SherlockFragmentActivity {

	private static final String TAG = "BaseSherlockActivity";

	RelativeLayout rootContainer = null;

	Button exitButton = null;

	Dialog exitDialog;
	PopupWindow exitPopup;
	Button yesButton;
	Button noButton;

	/**
	 * Built when the instance is constructed, so it already exists when initExitDialog2 attaches
	 * it to both dialog buttons inside onCreate.
	 */
	private View.OnClickListener dialogClickListener = new ExitDialogClickListener(BaseSherlockActivity2.this);

	/**
	 * When true, page start and end events are skipped but session resume and pause are still
	 * reported.
	 */
	protected boolean umengPageDisabled = false;

	/**
	 * When false, onResume and onPause send no analytics at all.
	 */
	protected boolean umengTrackEnabled = true;
	/**
	 * Page name sent to Umeng; when empty, the class's simple name is used instead.
	 */
	protected String pageName = "";

	/**
	 * Shared by all instances; holds a strong reference to each live activity from onCreate until
	 * onDestroy removes it.
	 */
	public static ArrayList<Activity> activityStack = new ArrayList<Activity>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityStack.add(this);
		initExitDialog2();

		// The exit button and rootContainer are looked up only after this call, because
		// findViewById searches the content view set here.
		setContentView(R.layout.root);

		rootContainer = (RelativeLayout) findViewById(R.id.root_activity_view_container);

		createExitPopup();

		exitButton = (Button) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(new ExitButtonClickListener(BaseSherlockActivity2.this));

		PushAgent.getInstance(BaseSherlockActivity2.this).onAppStart();
	}

	/**
	 * Subclasses put their own views in the root container this way, so they must call it only
	 * after super.onCreate has run.
	 */
	protected void addToContainer(final View view) {
		rootContainer.addView(view);
	}

	private void createExitPopup() {

		Button popupView = new Button(BaseSherlockActivity2.this);

		popupView.setText(R.string.menu_exit);
		popupView.setTextColor(Color.BLACK);
		popupView.setPadding(10, 10, 30, 10);
		popupView.setOnClickListener(new ExitPopupClickListener(this));

		exitPopup = new PopupWindow(popupView);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The menu key toggles the exit button; bringToFront moves it above the views later added
		// to the container.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (exitButton.getVisibility() == View.VISIBLE) {
				exitButton.setVisibility(View.GONE);
			} else {
				exitButton.setVisibility(View.VISIBLE);
				exitButton.bringToFront();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed only to hide a visible exit button; otherwise the default handling
			// runs and may close the activity.
			if (exitButton.getVisibility() == View.VISIBLE) {
				exitButton.setVisibility(View.GONE);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info(TAG, "onDestroy");
		activityStack.remove(BaseSherlockActivity2.this);
	}

	private void initExitDialog2() {

		int pressedTextColor = getResources().getColor(R.color.exit_dialog_btn_pressed);
		int normalTextColor = getResources().getColor(R.color.exit_dialog_btn_nomal);

		View view = View.inflate(this, R.layout.exit_dialog, null);

		yesButton = (Button) view.findViewById(R.id.btn_yes);
		noButton = (Button) view.findViewById(R.id.btn_no);

		yesButton.setOnClickListener(dialogClickListener);
		noButton.setOnClickListener(dialogClickListener);

		yesButton.setOnTouchListener(new ButtonTouchListener(BaseSherlockActivity2.this, pressedTextColor, normalTextColor));
		noButton.setOnTouchListener(new NoButtonTouchListener(this, pressedTextColor, normalTextColor));

		// Create a dialog with custom style.
		exitDialog = new Dialog(this, R.style.exit_dialog);
		exitDialog.setContentView(view);
		// Touches outside the dialog do not dismiss it, so the yes and no buttons are the intended
		// way to close it.
		exitDialog.setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams lp = exitDialog.getWindow().getAttributes();

		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	public static void finishAll() {
		AdControler.getInstance().downloadlimitationTipShown = false;

		// Only the last activity in the list goes through ThirdpartyControler.exit, while every
		// non-null one is finished. Entries are removed later in onDestroy, not here, so indices
		// stay stable during the loop.
		if (activityStack.size() > 0) {
			for (int i = 0; i < activityStack.size(); i++) {
				Activity activity = activityStack.get(i);

				if (activity != null) {
					if (i == (activityStack.size() - 1)) {
						ThirdpartyControler.exit(activity);
					}

					activity.finish();
				}
			}
		}
	}

	@Override
	public void onTrimMemory(final int level) {
		// Requests a garbage collection before handing the trim level to the framework.
		System.gc();
		super.onTrimMemory(level);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// With onlyCountActivity set, only the session resume is sent. Otherwise a page start is
		// also sent under pageName, or under the class name when pageName is empty; a subclass
		// MainActivity with an empty pageName reports "MainActivity".
		if (umengTrackEnabled) {
			if (PrivetixApplication.onlyCountActivity) {
				com.umeng.analytics.MobclickAgent.onResume(BaseSherlockActivity2.this);
			} else {
				if (!umengPageDisabled) {
					if (TextUtils.isEmpty(pageName)) {
						com.umeng.analytics.MobclickAgent.onPageStart(getClass().getSimpleName());
					} else {
						com.umeng.analytics.MobclickAgent.onPageStart(pageName);
					}
				}

				com.umeng.analytics.MobclickAgent.onResume(BaseSherlockActivity2.this);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Mirrors onResume; pageName must not change between the two calls, or the page end won't
		// match the page start.
		if (umengTrackEnabled) {
			if (PrivetixApplication.onlyCountActivity) {
				com.umeng.analytics.MobclickAgent.onPause(BaseSherlockActivity2.this);
			} else {
				if (!umengPageDisabled) {
					if (TextUtils.isEmpty(pageName)) {
						com.umeng.analytics.MobclickAgent.onPageEnd(getClass().getSimpleName());
					} else {
						com.umeng.analytics.MobclickAgent.onPageEnd(pageName);
					}
				}

				com.umeng.analytics.MobclickAgent.onPause(BaseSherlockActivity2.this);
			}
		}
	}

}
