/*
 * Builds a sliding side menu with three parts: a login header at the top, a server-driven menu
 * list, and a fixed bottom list. onCreateView inflates the layout and wires the header and the
 * bottom list. onActivityCreated then fills the main list from AdControler's mChoutiInfos and
 * routes each tap by the entry's numeric type to an activity, a browser, a menu toggle or an
 * external app. Login state lives in static PrivetixApplication fields. updateLoginView reads that
 * state at view creation, on every resume, after logout, and once more 3 s after a resume when
 * userExtraInfo is still null.
 */
package com.privetix.android.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privetix.android.Listener.LoginListener;
import com.privetix.android.R;
import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.activity.GameActivity;
import com.privetix.android.activity.GonglueActivity3;
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.activity.MainActivity_RadioTab;
import com.privetix.android.activity.MySettingsActivity;
import com.privetix.android.activity.RecommendInstallActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.entity.ChoutiInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.CookieSyncUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.privetix.android.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 侧划栏
 */
public class SlidingMenuListFragment extends ListFragment {

	private static final String TAG = "SlidingMenuListFragment";

	/**
	 * Assigned in initView from android.R.id.list, the id ListFragment expects for its list.
	 * onActivityCreated needs it non-null to attach the item click listener.
	 */
	private ListView listView;

	/**
	 * Names taken from the fragment arguments. They are read only when mChoutiInfos is empty,
	 * indexed by the clicked position together with defaultBaseUrl, so both arrays must line up
	 * entry for entry.
	 */
	private String[] slidingMenuName ;
	
private String[] defaultBaseUrl ;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");
		// getArguments() must return a bundle here; a fragment created without arguments fails on
		// the next line. Either array may be absent and stays null until the fallback click branch
		// reads it.
		Bundle bundle = getArguments();
		slidingMenuName = bundle.getStringArray("slidingMenuName");
		defaultBaseUrl = bundle.getStringArray("slidingMenuUrl");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slidingmenu_list, null);

		initView(view);

		return view;
	}

	private void initView(View view) {
		// The header and the bottom list are wired before the main list view is looked up;
		// onActivityCreated fills that list later.
		initLoginView(view);
		initBottomList(view);
		
		listView = (ListView) view.findViewById(android.R.id.list);

	}
	
	

	/**
	 * Header views, all assigned in initLoginView and later switched by updateLoginView, which
	 * assumes they are non-null.
	 */
	View loginView = null;
	ImageView mUserHead = null;
	TextView tvNotLoginText = null, tvUserName = null;
	Button mExitLoginBtn = null , btnMyIdol = null;
	LinearLayout llLoginedZone = null;

	private void initLoginView(View view) {
		loginView = view.findViewById(R.id.in_longin);
		llLoginedZone = (LinearLayout) loginView.findViewById(R.id.ll_logined);
		mUserHead = (ImageView) loginView.findViewById(R.id.iv_login);
		tvNotLoginText = (TextView) loginView.findViewById(R.id.tv_not_login);
		tvUserName = (TextView) loginView.findViewById(R.id.tv_user_name);
		btnMyIdol = (Button) loginView.findViewById(R.id.btn_my_idol);
		mExitLoginBtn = (Button) loginView.findViewById(R.id.btn_exit_login);
		mExitLoginBtn.setTextColor(0xfffe2a00);
		btnMyIdol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoMyIdolPage();
			}
		});

		mExitLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 退出登录
				showConfirmExitDialog();
			}
		});
		// Sets the initial header state right after the views are found; onResume repeats this.
		updateLoginView();
	}

	/**
	 * Shows a cancelable confirm dialog. The cancel button only dismisses it, while the exit
	 * button runs the full logout sequence.
	 */
	protected void showConfirmExitDialog() {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.Dialog_has_dim);
		View contentView = View.inflate(getActivity(), R.layout.confirm_exit,
				null);
		contentView.setBackgroundResource(R.drawable.dialog_bk);
		contentView.findViewById(R.id.btn_cancel_exit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		contentView.findViewById(R.id.btn_exit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						
						// Logout order matters: clear web cookies, reset the static login flags,
						// wipe stored credentials, then redraw the header so updateLoginView sees
						// isLogined() as false.
						CookieSyncUtils.clearWebViewCookies(getActivity());
						PrivetixApplication.setLogined(false);
						PrivetixApplication.isQQLogin = false;
						clearAccountInSharePre(getActivity());
						updateLoginView();
						Toast.makeText(getActivity(), R.string.exit_succeed,
								Toast.LENGTH_SHORT)
								.show();
						
						dialog.dismiss();

						// Sent after all local cleanup, so any receiver of this action already
						// sees the logged-out state.
						getActivity().sendBroadcast(
								new Intent("LOGIN_ACTION"));
					}
				});

		dialog.setContentView(contentView, CommonUtils.getDialogParams());
		dialog.setCancelable(true);
		dialog.show();
	}
	protected void clearAccountInSharePre(Context context) {
		Log.e(TAG,"clearAccountInSharePre");
		// Writes to the preferences file named after the app package; commit() writes
		// synchronously. Afterwards is_logined_last_time is false, both credential strings are
		// empty and last_login_time is 0.
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =sp.edit();
		boolean isLoginedLastTime = false;
		editor.putBoolean("is_logined_last_time", isLoginedLastTime);
		editor.putString("login_account", "").putString("login_password", "").putLong("last_login_time", 0).commit();
		
	}

	/**
	 * 跳转到我的偶像页面
	 */
	protected void gotoMyIdolPage() {
		Context context = getActivity();
		StringBuilder sb = new StringBuilder();
		// The query carries the logged-in user's bid and the current time in milliseconds as t, so
		// each call yields a different URL. It is reached from the header button, which is visible
		// only in the logged-in state.
		sb.append("http://m.videosite.example/mobile/home.php");
		sb.append("?action=idol&bid=");
		sb.append(PrivetixApplication.loginUserInfo.bid);
		sb.append("&from=android&aipaiMobile=1&t=");
		sb.append(System.currentTimeMillis());
		String baseUrl = sb.toString();
		Intent intent = new Intent(context, LieyouActivity.class);
		intent.putExtra("baseUrl", baseUrl);
		startActivity(intent);
	}
	
	

	private void updateLoginView() {
		// Logged in: the header click handler is removed and the name and avatar are shown. Logged
		// out: the prompt is shown, a header click goes to LoginListener, and the default head
		// drawable is set as the background.
		int defautHeadId = R.drawable.mc_head;
		if (PrivetixApplication.isLogined()) {
			// 登陆过
			loginView.setOnClickListener(null);
			tvNotLoginText.setVisibility(View.GONE);
			llLoginedZone.setVisibility(View.VISIBLE);
			
			tvUserName.setText(PrivetixApplication.loginUserInfo.nickname);

			ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
			
			// If userExtraInfo is null, reading normalPic throws; the catch then loads
			// loginUserInfo.normal instead, with the same default drawable as placeholder.
			try {
				imageLoader.ExecuteLoading(PrivetixApplication.userExtraInfo.normalPic, mUserHead, defautHeadId);
			} catch (Exception e) {
				imageLoader.ExecuteLoading(PrivetixApplication.loginUserInfo.normal,mUserHead, defautHeadId);
			}
		} else {
			// 没有登录过
			tvNotLoginText.setVisibility(View.VISIBLE);
			llLoginedZone.setVisibility(View.GONE);
			loginView.setOnClickListener(new LoginListener(getActivity()));
			mUserHead.setBackgroundResource(defautHeadId);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart(getResources().getString(R.string.frag_name_slidingmenu)); // 统计页面
		updateLoginView();
		// When the extra user info is not there yet, the header is redrawn once more after 3000
		// ms; onPause removes this pending message.
		if (PrivetixApplication.userExtraInfo == null) {
			mHandler.sendEmptyMessageDelayed(111, 3000);
		}
	}

	/**
	 * Built with the default constructor, so it runs on the looper of the thread that creates the
	 * fragment. Any message it gets just redraws the header.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			updateLoginView();
		}

	};

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeMessages(111);
		MobclickAgent.onPageEnd(getResources().getString(R.string.frag_name_slidingmenu));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.i(TAG, "onActivityCreated");
		// The adapter and listener are set only while the fragment is attached to an activity.
		if (isAdded()) {

			MenuAdapter menuAdapter = new MenuAdapter(getActivity());

			// Entries are copied in order, so a list position equals the same index in
			// mChoutiInfos, which the click handler relies on.
			for (int i = 0; i < AdControler.getInstance().mChoutiInfos.size(); i++) {
				menuAdapter.add(AdControler.getInstance().mChoutiInfos
						.get(i));
			}
			setListAdapter(menuAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (AdControler.getInstance().mChoutiInfos != null
							&& AdControler.getInstance().mChoutiInfos
									.size() > 0) {
						ChoutiInfo choutiInfo = AdControler.getInstance().mChoutiInfos
								.get(position);
						// An entry with exactly this name only toggles the sliding menu, whatever
						// its type.
						if ("劲爆视频".equals(choutiInfo.name)) {
							MainActivity_RadioTab.mSlidingMenu.toggle();
							return;
						}
						// The string type picks the action. 1 and 2 open ChannelActivity, 3
						// toggles the menu, 4 opens RecommendInstallActivity, 5 views the url, 6
						// opens GonglueActivity3, and 9 launches or offers an app. Any other value
						// does nothing. For example, type "4" starts RecommendInstallActivity with
						// the entry as menuInfo.
						int type = Integer.valueOf(choutiInfo.type).intValue();
						switch (type) {
						case 1: {
							Intent intent = new Intent(getActivity(),
									ChannelActivity.class);
							intent.putExtra("menuInfo", choutiInfo);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
							break;

						case 2: {
							Intent intent = new Intent(getActivity(),
									ChannelActivity.class);
							intent.putExtra("menuInfo", choutiInfo);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
							break;
						case 3:
							MainActivity_RadioTab.mSlidingMenu.toggle();

							break;
						case 4: {
							Intent intent = new Intent(getActivity(),
									RecommendInstallActivity.class);
							intent.putExtra("menuInfo", choutiInfo);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
							break;
						case 5: {
							Intent intent = new Intent();
							// ACTION_VIEW with the parsed url lets the system pick an app. If none
							// matches, the ActivityNotFoundException is caught and logged.
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(choutiInfo.url);
							intent.setData(content_url);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}

							break;
						case 6: {
							Intent intent = new Intent(getActivity(),
									GonglueActivity3.class);
							intent.putExtra("choutiInfo", choutiInfo);
							// Only when isReleased is set, an analytics event with the entry's
							// name, url and device IMEI is sent before the activity starts.
							if (UmengCountUtils.isReleased) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", choutiInfo.name);
								map.put("link", choutiInfo.url);
								map.put("divice_id",
										DeviceManager
												.getIMEI(getActivity()));
								MobclickAgent.onEvent(getActivity(),
										"LEFT_MENU", map);
							}
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}

							break;
						case 9:
							secondAppProcess(choutiInfo);
							break;

						default:
							break;
						}
					} else {
						// With no server entries, the clicked position indexes both argument
						// arrays, and a ChoutiInfo of type 3 is built and passed to
						// ChannelActivity.
						Intent intent = new Intent(getActivity(),
								ChannelActivity.class);
						
						ChoutiInfo menuInfo = new ChoutiInfo();
						menuInfo.name = slidingMenuName[position];
						menuInfo.url = defaultBaseUrl[position];
						menuInfo.type = "3";
						intent.putExtra("menuInfo", menuInfo);
						startActivity(intent);
					}				
				}

			});
		}
	}

	protected void secondAppProcess(ChoutiInfo choutiInfo) {

		// A non-empty packname whose package is installed starts that app directly. An empty
		// packname or an uninstalled package opens GameActivity with the entry instead.
		if (!TextUtils.isEmpty(choutiInfo.packname) && CommonUtils.isPackageInstalled(getActivity(), choutiInfo.packname)) {
			CommonUtils.startApp(getActivity(), choutiInfo.packname);
		} else {
			Intent it = new Intent(getActivity(), GameActivity.class);
			it.putExtra("choutiInfo", choutiInfo);
			startActivity(it);
		}
	}

	public class MenuAdapter extends ArrayAdapter<ChoutiInfo> {

		public MenuAdapter(Context context) {
			// Resource id 0 is never inflated, because getView inflates slidingmenu_row itself.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled through convertView, but both child views are looked up on every
			// bind. The icon load restarts for each bound position, with big_default_photo as
			// placeholder.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.slidingmenu_row, null);
			}
			RoundedImageView icon = (RoundedImageView) convertView
					.findViewById(R.id.row_icon);
			ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
			imageLoader.ExecuteLoading(getItem(position).pic, icon,
					R.drawable.big_default_photo);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).name);

			return convertView;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only delegates; on recreation the menu is rebuilt from the arguments and AdControler.
		super.onSaveInstanceState(outState);
	}

	private void initBottomList(View view) {
		// The data is filled before the adapter is set, since getCount reads bottomList directly.
		initBottomData();
		lvBottomMenuList = (ListView) view.findViewById(R.id.lv_bottom_menu_list);
		lvBottomMenuList.setOnItemClickListener(bottomItemClickListener);
		lvBottomMenuList.setAdapter(new BottomListAdapter());
	}


	ArrayList<String> bottomList = new ArrayList<String>();
	private ListView lvBottomMenuList;
	private void initBottomData() {
		// Cleared first so a rebuilt view does not append duplicates. With showWall true the list
		// is [credits name, settings]; otherwise it holds only [settings].
		bottomList.clear();
		if (AdControler.getInstance().showWall)
			bottomList
				.add(AdControler.getInstance().mPrivetixConfig.getJifenName());
		bottomList.add(getActivity().getResources().getString(R.string.my_settings));
	}
	
	class BottomListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return bottomList.size();
		}
		

		@Override
		public String getItem(int position) {
			return bottomList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by label text, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItem mViewItem = null;
			if (convertView == null) {
				mViewItem = new ViewItem();
				convertView = View.inflate(getActivity(),R.layout.bottom_menu_list_item, null);
				mViewItem.iv = (ImageView) convertView.findViewById(R.id.row_icon_bottom);
				mViewItem.tv =(TextView)convertView.findViewById(R.id.row_title_bottom);
				convertView.setTag(mViewItem);
				
			} else {
				mViewItem = (ViewItem) convertView.getTag();
			}
			String text = getItem(position);
			mViewItem.tv.setText(text);
			// The icon is chosen by label text. A label matching neither branch keeps whatever
			// icon the recycled row had.
			if (text.equals(AdControler.getInstance().mPrivetixConfig
					.getJifenName())) {
				mViewItem.iv
						.setImageResource(R.drawable.credits_store_icon);
			} else if (text.equals(getActivity().getResources().getString(
					R.string.my_settings))) {
				mViewItem.iv
						.setImageResource(R.drawable.my_settings);
			}
			return convertView;
		}

	}
	/**
	 * Holder kept in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewItem {
		ImageView iv;
		TextView tv;
	}
	private AdapterView.OnItemClickListener bottomItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			// Example: with showWall true, position 1 resolves to the settings label and opens
			// MySettingsActivity. If the two labels were equal, the credits store branch would win
			// because it is tested first.
			String text = bottomList.get(position);
			if (text.equals(AdControler.getInstance().mPrivetixConfig
					.getJifenName())) {
				AdControler.getInstance().gotoCreditsStore(
						getActivity());
			} else if (text.equals(getActivity().getResources().getString(
					R.string.my_settings))) {
				startActivity(new Intent(getActivity(),
						MySettingsActivity.class));
			}
			
			
			// Sent for every bottom tap while isReleased is set, with the label and device IMEI
			// but no link.
			if (UmengCountUtils.isReleased) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", text);
				map.put("divice_id", DeviceManager.getIMEI(getActivity()));
				MobclickAgent.onEvent(getActivity(), "LEFT_MENU", map);
			}
		}
	};


}
