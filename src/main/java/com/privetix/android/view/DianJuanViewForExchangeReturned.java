/*
 * Shows the voucher returned after an exchange, with a close button and a button that opens a
 * link. The field setters ignore null and keep earlier text. A single click listener, set in init,
 * reads url and urlCanClick when tapped, so the setters may run in any order.
 */
package com.privetix.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.tools.JumpControl;

/**
 * 兑换结果返回兑换券信息的布局
 */
public class DianJuanViewForExchangeReturned extends LinearLayout {
	
	Context mContext;
	TextView tvName,tvNum,tvPwd;
	ImageButton ibtnClose;
	Button btnGotoAddMoney; 
	TextView tvTime,tvUrlTip;
	RelativeLayout mRelativeLayout;

	public DianJuanViewForExchangeReturned(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DianJuanViewForExchangeReturned(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DianJuanViewForExchangeReturned(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(
				R.layout.dian_juan_view_return, this, true);
		
		findViews();
		// The link zone is made visible whatever the layout declares.
		mRelativeLayout.setVisibility(View.VISIBLE);
		
		btnGotoAddMoney.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the link only when clicks are enabled and the stored url is neither null
				// nor empty.
				if(urlCanClick && !TextUtils.isEmpty(url)){
					JumpControl.openLinkInBrowser(mContext, url);
				}
			}
		});
	}
	
	/**
	 * Applies fixed colours without regard to appid. It uses the views found in init, so it works
	 * only after construction.
	 */
	public void setBg(){
		this.setBackgroundResource(R.drawable.dianquanbg_cf);
		tvName.setTextColor(0xFFDA2828);
		btnGotoAddMoney.setTextColor(Color.WHITE);
	}

	public void setCloseListener(OnClickListener closeListener){
		if(closeListener != null){
			ibtnClose.setOnClickListener(closeListener);
		}
	}
	
	private void findViews() {
		tvName = (TextView) findViewById(R.id.tv_dianjuan_name);
		tvNum = (TextView) findViewById(R.id.tv_number);
		tvPwd = (TextView) findViewById(R.id.tv_pwd);
		ibtnClose = (ImageButton) findViewById(R.id.ibtn_close);
		btnGotoAddMoney = (Button) findViewById(R.id.btn_gotojcard);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_go_to_jcard_zone);
		tvTime = (TextView) findViewById(R.id.tv_dianjuan_exchange_time);
		tvUrlTip = (TextView) findViewById(R.id.btn_gotojcard_tip);
	}
	
	/**
	 * The button shows the url wrapped in an underline tag and parsed as HTML, so markup
	 * characters in the url change the displayed text. The stored url stays raw.
	 */
	public void setUrl(String url){
		if(url != null){
			this.url = url;
			btnGotoAddMoney.setText(Html.fromHtml("<u>" + url + "</u>"));
		}
	}
	
	String url;
	
	public void setUrlTip(String urlTip){
		if(urlTip != null){
			tvUrlTip.setText(urlTip);
		}
	}
	
	public void setTime(String time){
		if(time != null){
			// The time is shown exactly as given, with no parsing.
			tvTime.setText(time);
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
	
	/**
	 * Starts false, so the button does nothing until setCanClick("1") is called.
	 */
	boolean urlCanClick = false;
	
	public void setCanClick(String canClick){
		urlCanClick = "1".equals(canClick);
	}
}
