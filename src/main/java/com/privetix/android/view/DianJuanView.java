/*
 * Shows one voucher card: a coloured name strip and title bar, a number, a password, an exchange
 * date, validity text, and a link with its hint. Callers fill each field through its setter, and
 * every setter ignores null and keeps what was shown before. The link opens in the browser through
 * JumpControl only while urlCanClick is true. That flag is read at click time, so setCanClick may
 * be called before or after setUrl.
 */
package com.privetix.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.tools.JumpControl;
import com.privetix.android.tools.TimeUtils;

public class DianJuanView extends LinearLayout {
	
	Context mContext;
	TextView tvName,tvNum,tvPwd;
	TextView tvTime,tvEffectiveTime,tvUrlTip,tvUrl;
	RelativeLayout rlTitle;
	final String TAG = "DianJuanView";

	public DianJuanView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DianJuanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DianJuanView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(
				R.layout.dian_juan_view, this, true);
		
		findViews();
		setNameBg();
	}
	
    /**
     * The name strip and the title bar get the same colour for each appid; any other appid keeps
     * the layout's own colours.
     */
    public void setNameBg(){
		if ("1".equals(PrivetixApplication.appid)) {
			tvName.setBackgroundColor(0xFF9F290A);
			rlTitle.setBackgroundColor(0xFF9F290A);
		} else if ("4".equals(PrivetixApplication.appid)) { // cf
			tvName.setBackgroundColor(0xFFC39E18);
			rlTitle.setBackgroundColor(0xFFC39E18);
		} else if ("5".equals(PrivetixApplication.appid)) {
			tvName.setBackgroundColor(0xFF033681);
			rlTitle.setBackgroundColor(0xFF033681);
		} else if ("16".equals(PrivetixApplication.appid)) {
			tvName.setBackgroundColor(0xFFC39E18);
			rlTitle.setBackgroundColor(0xFFC39E18);
		} else if ("24".equals(PrivetixApplication.appid)) {
			tvName.setBackgroundColor(0xFF29B6F6);
			rlTitle.setBackgroundColor(0xFF29B6F6);
		}
    }


	private void findViews() {
		tvName = (TextView) findViewById(R.id.tv_dianjuan_name);
		tvNum = (TextView) findViewById(R.id.tv_number);
		tvPwd = (TextView) findViewById(R.id.tv_pwd);
		tvTime = (TextView) findViewById(R.id.tv_dianjuan_exchange_time1);
		tvEffectiveTime = (TextView) findViewById(R.id.tv_dianjuan_effective_time);
		tvUrlTip = (TextView) findViewById(R.id.btn_gotojcard_tip);
		tvUrl = (TextView) findViewById(R.id.btn_gotojcard);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_dianjuan_title);
	}
	
	public void setEffectiveTime(String effectiveTime){
		if(effectiveTime != null){
           tvEffectiveTime.setText(effectiveTime);
		}
	}
	
	/**
	 * Each call attaches a new click listener that captures this url and replaces the previous
	 * listener.
	 */
	public void setUrl(final String url){
		Log.i(TAG, "url == " + url);
		if(url != null){
			cradUrl = url;
			tvUrl.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			tvUrl.setText(url);
			tvUrl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(urlCanClick){
						JumpControl.openLinkInBrowser(mContext, url);
					}
                    
				}
			});
		}
	}
	
	public void setUrlTip(String urlTip){
		Log.i(TAG, "urlTip == " + urlTip);
		if(urlTip != null){
			tvUrlTip.setText(urlTip);
		}
	}
	
	/**
	 * Expects the time as a decimal number string and formats it through TimeUtils.getStrTime with
	 * the pattern yyyy.MM.dd. A non-numeric value makes Long.valueOf throw inside the try; the
	 * trace is printed and the old date stays.
	 */
	public void setTime(String time){
		Log.i(TAG, "time == " + time);
		if(time != null){
			try {
				tvTime.setText(TimeUtils.getStrTime(Long.valueOf(time), "yyyy.MM.dd"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setName(String name){
		if(name != null){
			tvName.setText(name);
		}
	}
	
	public void setNum(String num){
		if(num != null){
			tvNum.setText(num);
		}
	}
	
	public void setPwd(String pwd){
		if(pwd != null){
			tvPwd.setText(pwd);
		}
	}
	
    String cradUrl ;
	
	/**
	 * Starts true, so the link is clickable until setCanClick receives anything other than "1",
	 * including null.
	 */
	boolean urlCanClick = true;
	
	public void setCanClick(String canClick){
		urlCanClick = "1".equals(canClick);
	}
}
