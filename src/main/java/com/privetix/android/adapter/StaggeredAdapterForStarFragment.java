/*
 * Binds a list of star profiles to rows that each show an avatar, title, achievement, summary, tag
 * and a follow button. The adapter watches an ObservableList and, when that list changes, it
 * refreshes itself between optional before and after callbacks. Tapping a row opens the star's web
 * page and may record an analytics event. Tapping the follow button either routes to login or
 * sends a subscribe request. The request's JSON reply then drives a result dialog, which also
 * flips the cached follow flag so the row redraws.
 */
package com.privetix.android.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.activity.LoginActivity;
import com.privetix.android.activity.StarWebViewActivity3;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.data.Fetchable;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StaggeredAdapterForStarFragment extends BaseAdapter {

	/**
	 * Log tag used for the subscribe request and its raw reply.
	 */
	String TAG = "StaggeredAdapterForStarFragment";

	public final static int VIEW_TYPE_ITEM = 0;
	public final static int VIEW_TYPE_TOP = 1;

	public static final int VIEW_TYPE_COUNT = 2;
	private Context mContext = null;

	/**
	 * Backing list for every row; showAddIdolDialog also changes the isMyIdol flag of its entries
	 * in place.
	 */
	private ObservableList<StarInfo> mSource = null;

	public StaggeredAdapterForStarFragment(Context mContext, ObservableList<StarInfo> mSource, Fetchable mFetcher) {
		super();
		this.mContext = mContext;
		this.mSource = mSource;
		// Field initializers run before the constructor body, so mObserver already exists here and
		// every later change to the list reaches this adapter.
		this.mSource.registerObserver(mObserver);
	}

	/**
	 * Both callbacks do the same work: they refresh the adapter between the listener's before and
	 * after hooks, and they skip the hooks while no listener is set.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			if (mNotifyDataSetChangedListener != null) {
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			}
			notifyDataSetChanged();
			if (mNotifyDataSetChangedListener != null) {
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
			}
		}

		@Override
		public void onInvalidated() {
			if (mNotifyDataSetChangedListener != null) {
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			}
			notifyDataSetChanged();
			if (mNotifyDataSetChangedListener != null) {
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
			}
		}

	};

	@Override
	public int getCount() {
		return mSource.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the StarInfo; callers that need the entry must read
		// mSource themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {

		// Every row uses the same star_item layout, so a single view type is reported.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;

	}

	/**
	 * Reuses a recycled row only when it carries this holder, rebinds all fields from mSource, and
	 * installs fresh click listeners on each call so a recycled row never keeps a previous star.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		Context context = parent.getContext();

		final ViewHolderOfItem holder;

		// A convertView with any other tag, or none, is ignored and a new row is inflated.
		if (v != null && v.getTag() instanceof ViewHolderOfItem) {
			holder = (ViewHolderOfItem) v.getTag();
		} else {

			v = LayoutInflater.from(context).inflate(R.layout.star_item, null);

			holder = new ViewHolderOfItem();
			holder.ibtn_add_idol = (ImageView) v.findViewById(R.id.ibtn_add_idol);
			holder.iv_user_pic = (ImageView) v.findViewById(R.id.iv_user_pic2);
			holder.tv_achievement = (TextView) v.findViewById(R.id.tv_achievement);
			holder.tv_author_name = (TextView) v.findViewById(R.id.tv_author_name);
			holder.tv_introduction = (TextView) v.findViewById(R.id.tv_introduction);
			holder.tv_name_i_dont_know = (TextView) v.findViewById(R.id.tv_name_i_dont_know);
			v.setTag(holder);
		}

		// Declared final so that both click listeners below capture the star bound on this call.
		final StarInfo info = mSource.get(position);

		// 加载图片
		ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
		// The loader is shared through the application, so its size limits are set again before
		// each load rather than assumed.
		imageLoader.setReqiredWidth(PrivetixApplication.imageRequireWidth, PrivetixApplication.imageRequireWidth);

		imageLoader.setRequiredHeight(PrivetixApplication.imageReqireHeight, PrivetixApplication.imageReqireHeight);

		imageLoader.ExecuteLoading(info.getPic(), holder.iv_user_pic, R.drawable.ganhuo_default_pic);

		// 设置成就
		holder.tv_achievement.setText("成就：" + info.getAchieve());

		// 设置称号
		holder.tv_author_name.setText(info.getNickname());

		// 设置简介
		holder.tv_introduction.setText(info.getSummary());

		// 设置标签
		holder.tv_name_i_dont_know.setText(info.getTag());

		// When logged in, a star already followed shows is_my_idol and its button is disabled;
		// when logged out, the button always looks addable and enabled.
		if (PrivetixApplication.isLogined()) {

			int sourceId = info.isMyIdol ? R.drawable.is_my_idol : R.drawable.ibtn_add_idol;

			holder.ibtn_add_idol.setImageResource(sourceId);

			holder.ibtn_add_idol.setEnabled(!info.isMyIdol);

		} else {

			holder.ibtn_add_idol.setImageResource(R.drawable.ibtn_add_idol);

			holder.ibtn_add_idol.setEnabled(true);

		}

		// 加关注的按钮
		holder.ibtn_add_idol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Login is requested both when the user is logged out and when either cached user
				// object is still null; only with both present is the subscribe request sent.
				if (PrivetixApplication.isLogined()) {
					// 用户已经登陆，此时我们要先检测下最新的用户信息是否已经被获取了
					if (PrivetixApplication.loginUserInfo == null || PrivetixApplication.userExtraInfo == null) {

						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);

					} else {
						sendAddIdloRequest(mContext, info);
					}

				} else {
					// 用户未登陆
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}

			}
		});

		// Navigation happens first, so a failure in the analytics block below can never stop the
		// page from opening.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(mContext, StarWebViewActivity3.class);

				it.putExtra("StarInfo", info);
				mContext.startActivity(it);

				// The event is sent only when UmengCountUtils.isReleased is set, and any exception
				// from it is caught and printed.
				try {
					if (UmengCountUtils.isReleased) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("star_nick_name", info.getNickname());

						map.put("divice_id", DeviceManager.getIMEI(mContext));

						MobclickAgent.onEvent(mContext, "STAR_CLICKED", map);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		return v;
	}

	/**
	 * 添加关注
	 */

	private void sendAddIdloRequest(final Context context, final StarInfo info) {

		// The request carries the action name, the current access token from AsyncNetClient and
		// the star's bid.
		RequestParams params = new RequestParams();
		params.put("action", "addSubscribe");
		params.put("atoken", AsyncNetClient.getAtoken());

		params.put("bid", info.getBid());
		// 不把带 atoken 的完整地址写进日志
		Logger.i(TAG, "https://www.video-portal.example/apps/subscribe.php");

		AsyncNetClient.get("https://www.video-portal.example/apps/subscribe.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				Logger.i(TAG, content);
				// An empty reply shows nothing at all, neither a dialog nor a failure toast.
				if (!TextUtils.isEmpty(content)) {
					// 本次添加关注的请求已经成功，需要判断json 是否正确
					try {

						JSONObject obj = new JSONObject(content);

						// A missing or non-integer code becomes -2, which falls through to the
						// failure toast.
						int code = obj.optInt("code", -2);

						// Code 0 and code 8401 both open the dialog, which tells them apart; any
						// other code, such as -2, only shows a toast.
						if (code == 0 || code == 8401) {

							showAddIdolDialog(context, info, code);

						} else {

							Toast.makeText(context, mContext.getString(R.string.video_detail_activity_add_idol_fail), Toast.LENGTH_SHORT).show();

						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, mContext.getString(R.string.video_detail_activity_add_idol_fail), Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Network or HTTP failures show the same failure toast as a bad reply.
				super.onFailure(error, content);
				Toast.makeText(context, mContext.getString(R.string.video_detail_activity_add_idol_fail), Toast.LENGTH_SHORT).show();
			}

		});

	}

	/**
	 * 显示关注主播的 dialog
	 * 
	 * @param context
	 */
	protected void showAddIdolDialog(final Context context, final StarInfo info, int code) {

		// Any exception while building or showing the dialog is caught and printed, so the
		// subscribe callback never throws.
		try {

			final Dialog dialog = new Dialog(context, R.style.exit_dialog);

			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_customview_add_idol_success, null);

			TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
			Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
			Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

			SpannableString ss;

			// On code 0 the star becomes followed; any other code reaching here is treated as
			// already followed.
			if (code == 0) {
				// 本次订阅成功
				info.isMyIdol = true;
				// 更改保存的那份数据源 这样ui 能自动刷新
				for (int i = 0; i < mSource.size(); i++) {
					// Only the first entry whose bid matches is updated, because of the break.
					if (mSource.get(i).getBid().equals(info.getBid())) {
						mSource.get(i).isMyIdol = true;
						// This calls the adapter directly, so the before and after listener hooks
						// are not run for this refresh.
						notifyDataSetChanged();
						break;
					}
				}

				String text = context.getString(R.string.video_detail_activity_dialog_add_idol_success);
				ss = new SpannableString(text);

			} else /**
					 * 上次已经订阅
					 */
			{

				// For nickname "Ann" the text has 12 characters; the spans cover [0,4), [4,7) and
				// [7,12), so only the nickname gets the middle colour.
				String text = "你已经是" + info.getNickname() + "的粉丝了。";
				ss = new SpannableString(text);

				ss.setSpan(new ForegroundColorSpan(0xff888888), 0, text.indexOf("是") + 1, 17);
				ss.setSpan(new ForegroundColorSpan(0xffffae00), text.indexOf("是") + 1, text.lastIndexOf("的"), 17);

				ss.setSpan(new ForegroundColorSpan(0xff888888), text.lastIndexOf("的"), text.length(), 17);

			}

			tvTitle.setText(ss);

			btnConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();

					// 跳转至wap
					String baseUrl = "http://m.video-portal.example/mobile/home.php?action=idol&bid=" + info.getBid()
							+ "&from=android&privetixMobile=1" + "&t=" + System.currentTimeMillis();
					// The bid goes into the query string, and t holds the current millis, so each
					// opened URL differs.
					Intent intent = new Intent(context, LieyouActivity.class);
					intent.putExtra("baseUrl", baseUrl);
					context.startActivity(intent);

				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();
				}
			});

			dialog.setContentView(contentView);

			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Wrap-content sizing makes the dialog window fit the inflated view instead of the
			// style's default size.
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);

			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 设置游戏区域的回调
	 */
	public interface ISetGameChannelVisiabilityListener {

		void setGameChannelVisiability(View view);

	}

	/**
	 * 设置个人专属栏目的回调
	 */
	public interface ISetAuthorLayoutVisiablityListener {

		public void setAuthorLayoutVisiablity(View view);

	}

	/**
	 * Lets a host run code just before and after each observer-driven refresh.
	 */
	public interface INotifyDataSetChangedListener {

		void beforeNotifyDataSetChanged();

		void afterNotifyDataSetChanged();
	}

	private INotifyDataSetChangedListener mNotifyDataSetChangedListener;

	/**
	 * Only one listener is kept; a new call replaces it and null turns the hooks off.
	 */
	public void setOnNotifyDataSetChangedListener(INotifyDataSetChangedListener listener) {
		this.mNotifyDataSetChangedListener = listener;
	}

	// 普通的item
	class ViewHolderOfItem {

		/**
		 * Caches the row's child views, stored as the row's tag, so findViewById runs only when a
		 * row is inflated.
		 */
		ImageView iv_user_pic;
		TextView tv_author_name; // 称号
		ImageView ibtn_add_idol; // 加关注
		TextView tv_name_i_dont_know; // 我不认识的人
		TextView tv_achievement; // （成就）
		TextView tv_introduction; // （简介）

	}

}
