/*
 * Callers fill the two text fields through setName and setContent. Each setter ignores null and
 * keeps the earlier text.
 */
package com.privetix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;

/**
 * Card with a name strip and a content line. The strip colour is chosen from
 * PrivetixApplication.appid when the view is built.
 */
public class PrivetixBiExchangedView extends LinearLayout {

	Context mContext;
	TextView tvName,tvContent;

	public PrivetixBiExchangedView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PrivetixBiExchangedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PrivetixBiExchangedView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * findViews must run before setNameBg, because setNameBg reads tvName.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(
				R.layout.aipaibi_exchanged_view, this, true);

		findViews();
		setNameBg();
	}
	
    /**
     * Public, so the strip can be recoloured after appid changes. Appids other than the five
     * listed keep the layout's own colour.
     */
    public void setNameBg(){
		if ("1".equals(PrivetixApplication.appid)) {
			tvName.setBackgroundColor(0xFF9F290A);
		} else if ("4".equals(PrivetixApplication.appid)) { // cf
			tvName.setBackgroundColor(0xFFC39E18);
		} else if ("5".equals(PrivetixApplication.appid)) {
			tvName.setBackgroundColor(0xFF033681);
		} else if ("16".equals(PrivetixApplication.appid)) {
			tvName.setBackgroundColor(0xFFC39E18);
		} else if ("24".equals(PrivetixApplication.appid)) {
			tvName.setBackgroundColor(0xFF29B6F6);
		}
    }


	private void findViews() {
		tvName = (TextView) findViewById(R.id.tv_aipaibi_name);
		tvContent = (TextView) findViewById(R.id.tv_text);
	}

	public void setContent(String content){
		if(content != null){
			tvContent.setText(content);
		}
	}
	
	public void setName(String name){
		if(name != null){
			tvName.setText(name);
		}
	}
	
}
