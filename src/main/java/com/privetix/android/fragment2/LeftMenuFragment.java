/*
 * Builds the side menu from three parts: a login header, a main list of items from AdControler's
 * init data, and a bottom list with the credits store and settings entries. onCreate reads the
 * title and url arrays from the arguments. onCreateView inflates the layout, wires the header and
 * fills the bottom list. onActivityCreated fills the main list once the fragment is attached. Item
 * taps go to LeftMenuItemClickListener and UserMenuItemClickListener, which get this fragment and
 * call back into openCommentItem or openLoginItem.
 */
package com.privetix.android.fragment2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.activity.GameActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.ChoutiInfo;
import com.privetix.android.listener.OpenLoginListener;
import com.privetix.android.tools.JumpControl;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 侧划栏：登录头、服务端下发的抽屉菜单和底部的积分/设置菜单
 */
public class LeftMenuFragment extends ListFragment {

	private static final String TAG = "LeftMenuFragment";

	String[] menuTitles;
	String[] menuUrls;
	ArrayList<String> userMenuNames = new ArrayList<String>();

	private ListView listView;
	private View loginView;
	private LinearLayout loginedLayout;
	private ImageView userHead;
	private TextView notLoginText;
	private TextView userNameText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");
		Bundle bundle = getArguments();
		// Both arrays are read from the arguments bundle without a check, so the fragment must be
		// created with arguments that hold both keys.
		menuTitles = bundle.getStringArray("slidingMenuName");
		menuUrls = bundle.getStringArray("slidingMenuUrl");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slidingmenu_list, null);

		loginView = view.findViewById(R.id.in_longin);
		loginedLayout = (LinearLayout) loginView.findViewById(R.id.ll_logined);
		userHead = (ImageView) loginView.findViewById(R.id.iv_login);
		notLoginText = (TextView) loginView.findViewById(R.id.tv_not_login);
		userNameText = (TextView) loginView.findViewById(R.id.tv_user_name);
		// The header views are looked up first because updateLoginView writes to every one of
		// them.
		updateLoginView();

		initUserMenu(view);
		// android.R.id.list is the list id ListFragment works with; the reference is kept so
		// onActivityCreated can attach the item click listener.
		listView = (ListView) view.findViewById(android.R.id.list);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs again on every resume, so a login or logout done on another screen shows when the
		// menu comes back.
		updateLoginView();
	}

	/**
	 * 登录后显示昵称，未登录时点击头部打开登录页
	 */
	private void updateLoginView() {
		if (PrivetixApplication.isLogined()) {
			// A logged-in header gets no click listener, so tapping it no longer opens the login
			// page. The nickname and avatar come from loginUserInfo, with mc_head shown until the
			// image loads.
			loginView.setOnClickListener(null);
			notLoginText.setVisibility(View.GONE);
			loginedLayout.setVisibility(View.VISIBLE);
			userNameText.setText(PrivetixApplication.loginUserInfo.nickname);
			PrivetixApplication.getInstance().dataManager.displayImage(PrivetixApplication.loginUserInfo.normal,
					userHead, R.drawable.mc_head);
		} else {
			notLoginText.setVisibility(View.VISIBLE);
			loginedLayout.setVisibility(View.GONE);
			loginView.setOnClickListener(new OpenLoginListener(getActivity()));
			userHead.setBackgroundResource(R.drawable.mc_head);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built only while the fragment is attached, because MenuAdapter takes
		// getActivity as its context.
		if (isAdded()) {
			MenuAdapter menuAdapter = new MenuAdapter(getActivity());
			// The items are copied into the adapter's own list at this moment. A later refill of
			// mChoutiInfos by getContent does not change this menu until the fragment is created
			// again.
			for (int i = 0; i < AdControler.getInstance().mChoutiInfos.size(); i++) {
				menuAdapter.add(AdControler.getInstance().mChoutiInfos.get(i));
			}
			setListAdapter(menuAdapter);
			listView.setOnItemClickListener(new LeftMenuItemClickListener(this));
		}
	}

	/**
	 * 积分商城（开启积分墙时）和我的设置
	 */
	private void initUserMenu(View view) {
		// The list is cleared first so that a second onCreateView does not add the entries twice.
		userMenuNames.clear();
		// The credits entry uses the label from the server config and is added first, only when
		// showWall is on. Settings is always last, so the list has one or two entries.
		if (AdControler.getInstance().showWall) {
			userMenuNames.add(AdControler.getInstance().mPrivetixConfig.getJifenName());
		}
		userMenuNames.add(getActivity().getResources().getString(R.string.my_settings));

		ListView userMenuList = (ListView) view.findViewById(R.id.lv_bottom_menu_list);
		userMenuList.setOnItemClickListener(new UserMenuItemClickListener(this));
		userMenuList.setAdapter(new UserMenuAdapter());
	}

	/**
	 * type 8: 积分商城
	 */
	void openCommentItem(ChoutiInfo info) {
		// The info argument is not used; the tap always opens the credits store through
		// AdControler.
		JumpControl.jumpToCreditsStore(getActivity());
	}

	/**
	 * type 9: 已安装则启动该应用，否则打开游戏页
	 */
	void openLoginItem(ChoutiInfo info) {
		// The app is launched only when a package name is given and installed. Otherwise
		// GameActivity receives the whole ChoutiInfo as the extra "choutiInfo".
		if (!TextUtils.isEmpty(info.packname) && ScreenUtil.isAppInstalled(getActivity(), info.packname)) {
			ScreenUtil.launchApp(getActivity(), info.packname);
		} else {
			Intent intent = new Intent(getActivity(), GameActivity.class);
			intent.putExtra("choutiInfo", info);
			startActivity(intent);
		}
	}

	/**
	 * The adapter passes resource 0 because getView inflates its own row layout, so ArrayAdapter
	 * never builds a view itself.
	 */
	private static class MenuAdapter extends ArrayAdapter<ChoutiInfo> {

		MenuAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.slidingmenu_row, null);
			}
			// The icon and title are set again on every call, so a recycled row shows the current
			// item and not the one it held before; big_default_photo is the placeholder.
			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			PrivetixApplication.getInstance().dataManager.displayImage(getItem(position).pic, icon,
					R.drawable.big_default_photo);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).name);
			return convertView;
		}
	}

	/**
	 * Non-static because it reads the fragment's userMenuNames and getActivity.
	 */
	private class UserMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userMenuNames.size();
		}

		@Override
		public String getItem(int position) {
			return userMenuNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.bottom_menu_list_item, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon_bottom);
			TextView title = (TextView) convertView.findViewById(R.id.row_title_bottom);
			String name = getItem(position);
			title.setText(name);
			// The icon is picked by comparing the label with the two texts initUserMenu added. The
			// credits name is checked first, so it wins if both texts are equal.
			if (name.equals(AdControler.getInstance().mPrivetixConfig.getJifenName())) {
				icon.setImageResource(R.drawable.credits_store_icon);
			} else if (name.equals(getActivity().getResources().getString(R.string.my_settings))) {
				icon.setImageResource(R.drawable.my_settings);
			}
			return convertView;
		}
	}
}
