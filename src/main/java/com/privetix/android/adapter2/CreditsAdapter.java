/*
 * Binds an observable list of AwardInfo to picture cells, each with an exchange button. A tap runs
 * exchange, then the confirm dialog, then ExchangeConfirmListener, then sendExchangeRequest. That
 * request signs its query with buildToken and passes the reply to AwardExchangeResponseHandler.
 * showExchangeResult draws a returned card or message in a dialog. The CreditsDataObserver
 * registered in the constructor turns list changes into notifyDataSetChanged, bracketed by the
 * optional ListScrollListener.
 */
package com.privetix.android.adapter2;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.activity.CreditsTaskActivity;
import com.privetix.android.activity.LoginActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache2.ImageLoader;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.AwardInfo;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.tools.MD5;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.view.DianJuanViewForExchangeReturned;

import org.json.JSONObject;

/**
 * 积分商城的奖品：两列图片和兑换按钮。兑换要积分够、已登录，确认后请求兑换并显示结果。
 */
public class CreditsAdapter extends BaseAdapter {

	private static final String TAG = "CreditsAdapter";
	/**
	 * Every dialog this adapter builds uses this style.
	 */
	final int dialogStyle = R.style.Dialog_has_dim;

	/**
	 * Read for mPoints in exchange and used as the context for all dialogs and intents.
	 */
	CreditsTaskActivity activity;
	private ObservableList2<AwardInfo> items;
	Handler handler = new Handler();

	/**
	 * Package-visible so CreditsDataObserver can call it around each refresh.
	 */
	ListScrollListener scrollListener;

	private DataSetObserver dataObserver = new CreditsDataObserver(this);

	public CreditsAdapter(CreditsTaskActivity activity, ObservableList2<AwardInfo> items) {
		this.activity = activity;
		this.items = items;
		// After this the list calls dataObserver on its changes, so callers need not notify the
		// adapter themselves.
		items.registerObserver(dataObserver);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the AwardInfo; getView reads items directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AwardViewHolder holder;
		// A view is reused only when its tag is already an AwardViewHolder; any other view is
		// replaced by a fresh inflation.
		if (convertView != null && convertView.getTag() instanceof AwardViewHolder) {
			holder = (AwardViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchandise_info_item, null);
			holder = new AwardViewHolder();
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.exchangeButton = (Button) convertView.findViewById(R.id.btn_exchange);
			convertView.setTag(holder);
		}

		// 两列，图片宽高比 0.647
		int width = (ScreenUtil.getScreenWidth(activity) - 50) / 2;
		ViewGroup.LayoutParams params = holder.picView.getLayoutParams();
		params.width = width;
		// For example, a 1080 px screen gives (1080 - 50) / 2 = 515 px wide, and 0.64685315 × 515
		// = 333.1, cut to 333 px high.
		params.height = (int) (0.64685315F * width);
		holder.picView.setLayoutParams(params);

		AwardInfo info = items.get(position);
		ImageLoader dataManager = PrivetixApplication.getInstance().dataManager;
		// The request is twice the shown size in each direction, and it is set on the shared
		// loader before each display.
		dataManager.setReqWidth(params.width * 2, params.width * 2);
		dataManager.setReqHeight(params.height * 2, params.height * 2);
		dataManager.displayImage(info.pic, holder.picView, R.drawable.big_default_photo);

		setButtonBackground(holder.exchangeButton);
		// A new listener per bind binds the current row's AwardInfo, so recycled buttons never
		// exchange a stale item.
		holder.exchangeButton.setOnClickListener(new AwardExchangeClickListener(this, info));
		return convertView;
	}

	/**
	 * dnf cf lol kp 各自的按钮底色
	 */
	void setButtonBackground(Button button) {
		// Both "4" and "16" use the cf background; any other appid leaves the button's background
		// unchanged.
		if ("1".equals(PrivetixApplication.appid)) {
			button.setBackgroundResource(R.drawable.confirm_btn_bg_dnf);
		} else if ("4".equals(PrivetixApplication.appid)) {
			button.setBackgroundResource(R.drawable.confirm_btn_bg_cf);
		} else if ("5".equals(PrivetixApplication.appid)) {
			button.setBackgroundResource(R.drawable.confirm_btn_bg_lol);
		} else if ("16".equals(PrivetixApplication.appid)) {
			button.setBackgroundResource(R.drawable.confirm_btn_bg_cf);
		} else if ("24".equals(PrivetixApplication.appid)) {
			button.setBackgroundResource(R.drawable.confirm_btn_bg_kp);
		}
	}

	/**
	 * 积分不够：提示去赚积分；未登录：打开登录页；否则先确认
	 */
	void exchange(AwardInfo info) {
		// points must parse as an int, or parseInt throws. The points test comes before the login
		// test, so with mPoints 80 and points "100" the tip shows even when logged out.
		int neededPoints = Integer.parseInt(info.points);
		if (activity.mPoints < neededPoints) {
			showTipDialog(R.layout.credits_not_enough_tip, null);
		} else if (PrivetixApplication.isLogined()) {
			confirmExchange(info);
		} else {
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
	}

	private void confirmExchange(AwardInfo info) {
		// A new dialog is built for each confirmation, and ExchangeConfirmListener dismisses it.
		Dialog dialog = new Dialog(activity, dialogStyle);
		View view = View.inflate(activity, R.layout.confirm_exchange_tip, null);
		view.setBackgroundResource(R.drawable.dialog_bk);
		TextView descriptionView = (TextView) view.findViewById(R.id.tv_discription);
		descriptionView.setText(info.description);
		TextView moneyView = (TextView) view.findViewById(R.id.tv_exchange_money);
		moneyView.setText(info.name);
		TextView creditsView = (TextView) view.findViewById(R.id.tv_exchange_credits);
		creditsView.setText(info.points + activity.getResources().getString(R.string.credits));

		// One listener serves both buttons and tells them apart by view id.
		View.OnClickListener listener = new ExchangeConfirmListener(this, dialog, info);
		Button exchangeButton = (Button) view.findViewById(R.id.btn_exchange);
		exchangeButton.setOnClickListener(listener);
		view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		setButtonBackground(exchangeButton);

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 请求兑换，结果由 AwardExchangeResponseHandler 处理
	 */
	void sendExchangeRequest(AwardInfo info) {
		// This is reached from the confirm dialog, which exchange opens only when isLogined() is
		// true; loginUserInfo is read without a null check.
		String bid = PrivetixApplication.loginUserInfo.bid;
		String time = ScreenUtil.getTimestamp();
		String appver = "a" + DeviceUtil.getVersionName(activity);
		String udid = DeviceUtil.getDeviceId(activity);
		String appid = PrivetixApplication.appid;
		// The query carries exactly the fields hashed here plus the token itself.
		String token = buildToken("jifenExchange", appid, appver, bid, info.id, time, udid);
		String url = "http://m.shop.example/mobile/apps/jifen.php" + "?action=" + "jifenExchange" + "&bid=" + bid
				+ "&itemid=" + info.id + "&time=" + time + "&appver=" + appver + "&token=" + token + "&udid=" + udid
				+ "&appId=" + appid + "&appType=android";
		Logger.log(TAG, "exchange url == " + url);
		HttpClient2.get(url, null, new AwardExchangeResponseHandler(this, info));
	}

	private String buildToken(String action, String appid, String appver, String bid, String itemid, String time,
			String udid) {
		// Each field is written as key#value in alphabetical key order and joined by "%". A fixed
		// trailing string is appended, and the MD5 is taken of the default-charset bytes. Changing
		// the order or a separator changes the token.
		StringBuilder sb = new StringBuilder();
		sb.append("action#" + action);
		sb.append("%");
		sb.append("appId#" + appid);
		sb.append("%");
		sb.append("appType#" + "android");
		sb.append("%");
		sb.append("appver#" + appver);
		sb.append("%");
		sb.append("bid#" + bid);
		sb.append("%");
		sb.append("itemid#" + itemid);
		sb.append("%");
		sb.append("time#" + time);
		sb.append("%");
		sb.append("udid#" + udid);
		sb.append("%");
		sb.append("TOKEN_KEY_PLACEHOLDER");
		return MD5.getMD5(sb.toString().getBytes());
	}

	/**
	 * 返回了点卷（key、pass）时显示点卷，否则显示返回的消息
	 */
	void showExchangeResult(String msg, JSONObject data) {
		// isNull is true for a missing key or a JSON null, so the card shows only when both key
		// and pass hold values.
		if (data != null && !data.isNull("key") && !data.isNull("pass")) {
			Dialog dialog = new Dialog(activity, dialogStyle);
			DianJuanViewForExchangeReturned cardView = new DianJuanViewForExchangeReturned(activity);
			cardView.setCloseListener(new DialogCloseListener(dialog));
			cardView.setName(data.optString("name"));
			cardView.setNum(data.optString("key"));
			cardView.setPwd(data.optString("pass"));
			// isNull guards against JSON null, which optString would turn into the text "null";
			// absent values become "".
			cardView.setUrlTip(data.isNull("tip") ? "" : data.optString("tip"));
			cardView.setUrl(data.isNull("url") ? "" : data.optString("url"));
			cardView.setCanClick(data.isNull("canClick") ? "" : data.optString("canClick"));
			// The card cannot be dismissed with back or an outside touch, so its close listener is
			// the only way out.
			dialog.setCancelable(false);
			dialog.setContentView(cardView);
			dialog.show();
			return;
		}
		showTipDialog(R.layout.exchange_res_tip, msg);
	}

	/**
	 * A tip dialog whose button only closes it; msg goes into tv_01 when given.
	 */
	private void showTipDialog(int layoutId, String msg) {
		Dialog dialog = new Dialog(activity, dialogStyle);
		View view = View.inflate(activity, layoutId, null);
		view.setBackgroundResource(R.drawable.dialog_bk);
		// With a null msg, tv_01 keeps its layout text and the dialog stays cancelable.
		if (msg != null) {
			((TextView) view.findViewById(R.id.tv_01)).setText(msg);
			dialog.setCancelable(false);
		}
		// Both tip layouts must contain a button with this id, or setButtonBackground receives
		// null.
		Button okButton = (Button) view.findViewById(R.id.btn_confirm_to_earn_credits);
		setButtonBackground(okButton);
		okButton.setOnClickListener(new DialogCloseListener(dialog));
		dialog.setContentView(view);
		dialog.show();
	}

	public void setScrollListener(ListScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * Called just before and just after each notifyDataSetChanged caused by the list.
	 */
	public interface ListScrollListener {
		void onScrollStart();

		void onScrollStop();
	}

	/**
	 * Only the picture and button are held; every bind resets both.
	 */
	private static class AwardViewHolder {
		ImageView picView;
		Button exchangeButton;
	}
}
