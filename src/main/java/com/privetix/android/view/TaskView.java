/*
 * Builds one task row from an inflated layout and keeps its entry button and background in step
 * with a task state number and the shared PrivetixApplication settings. Every constructor ends in
 * init, which finds the child views, picks the button background by appid, sizes the button from
 * screenWidth and installs a touch listener on the info area. Callers then push data in through
 * setTaskState, setTaskName, setTaskProgress and setDoTaskListener. The touch listener reads
 * mTaskState and mDoTaskListener on each release, so a row reacts to taps only once its state is 1
 * and a listener is set.
 */
package com.privetix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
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
 * A task row with a name, a progress text and an entry button. The button's look depends on
 * PrivetixApplication.appid and the current task state.
 */
public final class TaskView extends LinearLayout {
	
    public TaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public TaskView(Context context) {
    	super(context);
    	init(context);
    }
    
    /**
     * findViews has to run first, because setEntryBtnBg and initViewsParams both dereference
     * mButton.
     */
    private void init(Context context) {
    	LayoutInflater.from(context).inflate(R.layout.task_view, this, true);
    	
    	findViews();
    	setEntryBtnBg();
    	
    	initViewsParams();
    	if(PrivetixApplication.screenWidth > 0) {
    		initViewsParams();
    	}
    	
    	rl_info.setBackgroundResource(R.drawable.task_view_bk_normal);
    	rl_info.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				// Returning true on down is what delivers the later up or cancel events of the
				// same gesture to this listener; the pressed colours set here are undone only in
				// those two cases.
				case MotionEvent.ACTION_DOWN:
					setBtnColorWhenPressed();
					rl_info.setBackgroundColor(0xffebebeb);
					return true;
				case MotionEvent.ACTION_CANCEL:
					// Re-applying the stored state restores the normal button look; with state 0
					// or an unknown value this also hides the row.
					setTaskState(mTaskState);
					rl_info.setBackgroundResource(R.drawable.task_view_bk_normal);
					break;
				case MotionEvent.ACTION_UP:
					setTaskState(mTaskState);
					rl_info.setBackgroundResource(R.drawable.task_view_bk_normal);
					// Only an open task forwards the release, and the listener receives rl_info as
					// its view, not the button.
					if(mTaskState == 1 && mDoTaskListener != null) {
			    		mDoTaskListener.onClick(v);
			    	}
					break;
				}
				return false;
			}
		});
    }
    
    /**
     * Pressed colour for each known appid; any other appid, null included, leaves the button
     * unchanged, since equals on a literal is false for null.
     */
    protected void setBtnColorWhenPressed() {
		if("1".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundColor(0xffd26f2b);
		} else if("4".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundColor(0xfff4da5d);
		} else if("5".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundColor(0xff0d7ebe);
		} else if("16".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundColor(0xfff4da5d);
		} else if("24".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundColor(0xff77e1fb);
		}
	}

	/**
	 * Picks the entry drawable by appid; an appid outside the five listed keeps the layout's own
	 * background.
	 */
	public void setEntryBtnBg() {
    	if("1".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundResource(R.drawable.task_entry_bg_dnf);
		} else if("4".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundResource(R.drawable.task_entry_bg_cf);
		} else if("5".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundResource(R.drawable.task_entry_bg_lol);
		} else if("16".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundResource(R.drawable.task_entry_bg_cf);
		} else if("24".equals(PrivetixApplication.appid)) {
			mButton.setBackgroundResource(R.drawable.task_entry_bg_kp);
		}
    }

	/**
	 * Width is 30 percent of the screen in integer math: 1080 gives 1080 * 30 / 100 = 324 px, and
	 * a screenWidth of 0 gives width 0. The cast needs the button's parent to be a LinearLayout.
	 */
	private void initViewsParams() {
    	LayoutParams btn_lp = (LayoutParams)mButton.getLayoutParams();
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
     * One listener serves both the button's own clicks and the row release in onTouch; passing
     * null clears only the row path, because the button keeps whatever listener it had.
     */
    public void setDoTaskListener(View.OnClickListener listener) {
    	mDoTaskListener = listener;
    	if(mDoTaskListener != null) {
    		mButton.setOnClickListener(mDoTaskListener);
    	}
    }
    
    // 0: closed, 1: open, 2: over
    public void setTaskState(int taskState) {
    	Log.e("act", "taskState == " + taskState);
    	mTaskState = taskState;
    	// Any value other than 1 or 2, such as 3 or -1, falls to default and hides the row like
    	// state 0; states 1 and 2 leave visibility as it is.
    	switch(mTaskState) {
    	case 0:
    		setVisibility(View.GONE);
    		break;
    	case 1:
    		mButton.setEnabled(true);
    		mButton.setClickable(true);
    		// Re-applies the appid background, replacing the grey of state 2 or the pressed
    		// colour.
    		setEntryBtnBg();
    		mButton.setText("摘豆豆");
    		break;
    	case 2:
    		mButton.setEnabled(false);
    		mButton.setClickable(false);
    		mButton.setBackgroundColor(0xffa2a2a2);
    		mButton.setText("结束");
    		break;
		default:
			setVisibility(View.GONE);
			break;
    	}
    }
    
    public void setTaskName(String name) {
    	mTaskName = name;
    	if(mTaskName != null) {
    		tvTaskName.setText(mTaskName);
    	}
    }
    
    public void setTaskProgress(String progress) {
    	mTaskProgress = progress;
    	if(mTaskProgress != null) {
    		// The text is wrapped in full-width parentheses, so "3/5" shows as （3/5）; null keeps
    		// the previous text.
    		tvTaskProgress.setText("（" + mTaskProgress + "）");
    	}
    }
    
    /**
     * Child views of task_view, assigned by findViews during construction.
     */
    Button mButton;
    TextView tvTaskName;
    TextView tvTaskProgress;
    RelativeLayout rl_info;
    
    /**
     * Last value given to setTaskState, 0 until then; the touch listener reads it to restore the
     * button and to decide whether a release counts.
     */
    int mTaskState;
    View.OnClickListener mDoTaskListener;
    String mTaskName; 
    String mTaskProgress;
}
