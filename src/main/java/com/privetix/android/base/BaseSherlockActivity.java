/*
 * Base activity that hosts content inside a shared root layout, offers an app-wide exit flow and
 * reports screens to Umeng analytics. Every instance adds itself to the static activityList on
 * create and removes itself on destroy, and exitApp walks that list to finish them all. The menu
 * key toggles a hidden exit button, which opens a confirm dialog whose Yes button calls exitApp.
 * onResume and onPause report sessions and page names, governed by shouldCount, hasFragment and a
 * global flag on PrivetixApplication.
 */
package com.privetix.android.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.privetix.android.R;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.ThirdpartyControler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

public class BaseSherlockActivity extends SherlockFragmentActivity {
	private static final String TAG = "BaseSherlockActivity";
	/**
	 * Shared by all subclasses; holds every created activity not yet destroyed, in creation order,
	 * so exitApp can close them together.
	 */
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	RelativeLayout mRoot = null;
	PopupWindow mExitPopupWindow;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityList.add(this);

		// The dialog is built before the exit button gets its listener, since both click listeners
		// show it.
		initExitDialog();
		setContentView(R.layout.root);

		// Subclasses place their views in this container through addContentView, so that helper
		// only works once onCreate has got this far.
		mRoot = (RelativeLayout) findViewById(R.id.root_activity_view_container);
		initExitPopupWindow();
		// The exit button comes from R.layout.root; clicking it hides it again and opens the
		// confirm dialog.
		exitButton = (Button) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitButton.setVisibility(View.GONE);
				dialog.show();
			}
		});
		// Tells Umeng push that the app started; this runs on each activity creation, not once per
		// process.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

	}

	protected void addContentView(View contentView) {
		mRoot.addView(contentView);
	}

	private void initExitPopupWindow() {
		Button button = new Button(this);
		button.setText(R.string.menu_exit);
		button.setTextColor(Color.BLACK);
		button.setPadding(10, 10, 30, 10);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});

		mExitPopupWindow = new PopupWindow(button);
	}

	Button exitButton = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Menu toggles the exit button; bringToFront keeps it above content views that were added
		// to the same root container.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			int visibility = exitButton.getVisibility();
			if (visibility == View.VISIBLE) {
				exitButton.setVisibility(View.GONE);
			} else {
				exitButton.setVisibility(View.VISIBLE);
				exitButton.bringToFront();
			}

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back while the exit button shows only hides it and consumes the key; otherwise back
			// and every other key go to the default handling.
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
		Logger.i(TAG, "onDestroy");
		// Removing the entry here keeps destroyed activities out of the list that exitApp walks.
		activityList.remove(this);
	}

	private Dialog dialog;
	private Button btnExitYes;
	private Button btnExitNo;

	private void initExitDialog() {

		final int nomalColor = getResources().getColor(R.color.exit_dialog_btn_nomal);
		final int pressedColor = getResources().getColor(R.color.exit_dialog_btn_pressed);

		View contentView = View.inflate(this, R.layout.exit_dialog, null);
		btnExitYes = (Button) contentView.findViewById(R.id.btn_yes);
		btnExitNo = (Button) contentView.findViewById(R.id.btn_no);

		btnExitYes.setOnClickListener(exitDialogOnClickListener);
		btnExitNo.setOnClickListener(exitDialogOnClickListener);

		// Both touch listeners only recolor the text while pressed and return false, so the click
		// listener still receives the tap.
		btnExitYes.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnExitYes.setTextColor(pressedColor);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					btnExitYes.setTextColor(nomalColor);
					break;
				default:
					break;
				}
				return false;
			}
		});

		btnExitNo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnExitNo.setTextColor(pressedColor);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					btnExitNo.setTextColor(nomalColor);
					break;
				default:
					break;
				}
				return false;
			}
		});

		dialog = new Dialog(this, R.style.exit_dialog);
		dialog.setContentView(contentView);
		// Outside taps do not dismiss the dialog, so the user has to choose Yes or No.
		dialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Resets the download-limitation flag, then finishes each registered activity; the last one in
	 * the list, the most recently created, first gets ThirdpartyControler.exit. E.g. with three
	 * activities, indices 0 and 1 are only finished, index 2 gets exit then finish. finish only
	 * requests closing, so entries leave the list later in onDestroy, not during this loop.
	 */
	public static void exitApp() {
		AdControler.getInstance().downloadlimitationTipShown = false;

		if (activityList.size() > 0) {
			for (int i = 0; i < activityList.size(); i++) {
				Activity activity = activityList.get(i);
				if (activity != null) {
					if (i == activityList.size() - 1) {
						ThirdpartyControler.exit(activity);
					}
					activity.finish();

				}
			}

		}
	}

	/**
	 * Shared by both dialog buttons, which it tells apart by identity; both dismiss the dialog,
	 * and only Yes goes on to exitApp.
	 */
	private View.OnClickListener exitDialogOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == btnExitYes) {
				dialog.dismiss();
				exitApp();
			} else if (v == btnExitNo) {
				dialog.dismiss();
			}
		}
	};

	@Override
	public void onTrimMemory(int level) {
		// Requests garbage collection before passing the level on to the default handling.
		System.gc();
		super.onTrimMemory(level);
	}
	
	/**
	 * Subclasses that host fragments set this true so the activity skips its own page events and
	 * leaves page reporting to those fragments.
	 */
	protected boolean hasFragment = false;

	/**
	 * shouldCount false turns off every Umeng call in onResume and onPause; a non-empty mPageName
	 * replaces the class simple name as the reported page.
	 */
	protected boolean shouldCount = true;
	protected String mPageName = "";

	@Override
	protected void onResume() {
		super.onResume();
		if (!shouldCount) {
			return;
		}
		// In activity-only mode just the session-level onResume is reported, with no page start.
		if (PrivetixApplication.onlyCountActivity) {
			MobclickAgent.onResume(this);
			 return;
		}
		
		// E.g. a subclass named MainActivity with an empty mPageName reports the page
		// "MainActivity".
		if(!hasFragment){
			if (TextUtils.isEmpty(mPageName)) {
				MobclickAgent.onPageStart(this.getClass().getSimpleName());
			} else {
				MobclickAgent.onPageStart(mPageName);
			}
		}
		
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!shouldCount) {
			return;
		}
		if (PrivetixApplication.onlyCountActivity) {
			MobclickAgent.onPause(this);
			 return;
		}
		 // Mirrors onResume so each onPageStart gets a matching onPageEnd under the same name;
		 // changing mPageName between the two breaks that pairing.
		 if(!hasFragment){
			if (TextUtils.isEmpty(mPageName)) {
				MobclickAgent.onPageEnd(this.getClass().getSimpleName());
			} else {
				MobclickAgent.onPageEnd(mPageName);
			}
		}
			MobclickAgent.onPause(this);
	}
}
