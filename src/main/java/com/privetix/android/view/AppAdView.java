/*
 * Inflates a task row with an entry button, a name label and a progress label, tints the button
 * per PrivetixApplication.appid, and drives the row from an integer task state. The row area
 * handles its own touches. Pressing recolours the button and the row. Releasing restores both by
 * replaying setTaskState with the stored state, and in state 1 only it passes the tap to the
 * listener given to setDoTaskListener. That same listener is also set on the button, so either
 * target starts the task.
 */
package com.privetix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;

/**
 * 用法：
 * <li>1.创建对象mAppAdView，addView到父容器中
 * <li>2.为mAppAdView 设置监听 setOnClickListener();
 * <li>3.设置名字，点击事件，数量 setTaskName(paramble.title); setDoTaskListener(doTaskListener); setTaskProgress();
 * <li>4.设置任务状态即 status setTaskState(status);
 */
public final class AppAdView extends LinearLayout { 
	
	Button mButton;
	TextView tvTaskName,tvTaskProgress;
	RelativeLayout rl_info;
	
	View.OnClickListener mDoTaskListener;
	int mTaskState;
	String mTaskName,mTaskProgress;

	public AppAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AppAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AppAdView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Order matters: findViews must fill the fields before the background and width helpers use
	 * mButton. The width is forced only once a positive screen width has been recorded.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.app_ad_view, this, true);
		
		findViews();
		setEntryBtnBg();
		if (PrivetixApplication.screenWidth > 0) {
			initViewsParams();
		}
		
		rl_info.setBackgroundResource(R.drawable.task_view_bk_normal);
		rl_info.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN keeps this listener receiving the rest of the
				// gesture. Without it, ACTION_UP and ACTION_CANCEL would not arrive and the
				// pressed colours would stay.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setBtnColorWhenPressed();
					rl_info.setBackgroundColor(0xFFEBEBEB);
					return true;
				case MotionEvent.ACTION_UP:
					// Replaying the stored state puts back the button background that
					// setBtnColorWhenPressed replaced.
					setTaskState(mTaskState);
					rl_info.setBackgroundResource(R.drawable.task_view_bk_normal);
					if (mTaskState == 1 && mDoTaskListener != null) {
						mDoTaskListener.onClick(v);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					setTaskState(mTaskState);
					rl_info.setBackgroundResource(R.drawable.task_view_bk_normal);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					break;
				}
				
				return false;
			}
		});

		tvTaskProgress.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * For appids other than the listed ones, the button background stays unchanged while pressed.
	 */
	protected void setBtnColorWhenPressed() {
		if ("1".equals(PrivetixApplication.appid)) {
            mButton.setBackgroundColor(0xFFD26F2B);
		} else if ("4".equals(PrivetixApplication.appid)) { // cf
			mButton.setBackgroundColor(0xFFF4DA5D);
		} else if ("5".equals(PrivetixApplication.appid)) {
            mButton.setBackgroundColor(0xFF0D7EBE);
		} else if ("16".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundColor(0xFFF4DA5D);
		} else if ("24".equals(PrivetixApplication.appid)) {
            mButton.setBackgroundColor(0xFF77E1FB);
		}
	}

    public void setEntryBtnBg(){
		if ("1".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundResource(R.drawable.task_entry_bg_dnf);
		} else if ("4".equals(PrivetixApplication.appid)) { // cf
			mButton.setBackgroundResource(R.drawable.task_entry_bg_cf);
		} else if ("5".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundResource(R.drawable.task_entry_bg_lol);
		} else if ("16".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundResource(R.drawable.task_entry_bg_cf);
		} else if ("24".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundResource(R.drawable.task_entry_bg_kp);
		}
    }
	
	/**
	 * The cast needs the button's layout params to be LinearLayout params. With integer math, a
	 * 1080 pixel screen gives 1080 * 30 / 100 = 324 pixels.
	 */
	private void initViewsParams() {
		LayoutParams btn_lp = (LayoutParams) mButton.getLayoutParams();
		btn_lp.width = PrivetixApplication.screenWidth * 30 / 100;
		mButton.setLayoutParams(btn_lp);
	}

	private void findViews() {
		mButton = (Button) findViewById(R.id.btn_task_entry);
		tvTaskName = (TextView) findViewById(R.id.tv_task_name);
		tvTaskProgress = (TextView) findViewById(R.id.tv_task_progress);
		rl_info = (RelativeLayout) findViewById(R.id.rl_info);
	}
	
	/**
	 * 设置按钮监听
	 * @param doTaskListener
	 */
	public void setDoTaskListener(OnClickListener doTaskListener){
		// Stores the callback used by row taps and, when it is not null, also sets it on the
		// button. A null argument stops row taps from firing but leaves any listener already on
		// the button.
		mDoTaskListener = doTaskListener;
		if (mDoTaskListener != null) {
			mButton.setOnClickListener(mDoTaskListener);
		}
	}
	
	/**
	 * 更新按钮和完成 任务进度
	 * @param taskState
	 */
	public void setTaskState(int taskState) {
			// Cases 1 and 2 never change visibility, so a row hidden by state 0 or by an unknown
			// value stays hidden after a later valid state.
			mTaskState = taskState;
            switch (mTaskState) {
			case 0: //任务未开始  
				this.setVisibility(View.GONE);
				break;
				
			case 1: // 任务进行中      
				mButton.setEnabled(true);
				mButton.setClickable(true);
				setEntryBtnBg();
				mButton.setText("下载");
				break;
				
			case 2: // 任务过期  
				mButton.setEnabled(false);
				mButton.setClickable(false);
				mButton.setBackgroundColor(0xFFA2A2A2);
				mButton.setText("下载");
				break;

			default:
				this.setVisibility(View.GONE);
				break;
			 }
	}
	
	/**
	 * A null name keeps the text already shown.
	 */
	public void setTaskName(String taskName) {
		mTaskName = taskName;
		if (mTaskName != null) {
			tvTaskName.setText(mTaskName);
		}
	}
	/**
	 * Wraps the text in full-width parentheses, so "3/5" shows as "（3/5）". Init leaves this label
	 * invisible, and nothing in this class shows it.
	 */
	public void setTaskProgress(String taskProgress) {
		mTaskProgress = taskProgress;
		if (mTaskProgress != null) {
			
			tvTaskProgress.setText("（" + mTaskProgress + "）");
		}
	}
}
