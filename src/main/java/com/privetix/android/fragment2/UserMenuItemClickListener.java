/*
 * Handles taps in the user menu of LeftMenuFragment by the item's displayed name. The
 * credits-store name from the ad config opens the credits store, and the my-settings string opens
 * MySettingsActivity; any other name opens nothing.
 */
package com.privetix.android.fragment2;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privetix.android.R;
import com.privetix.android.activity.MySettingsActivity;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.UmengCountUtils;

import java.util.HashMap;

class UserMenuItemClickListener implements AdapterView.OnItemClickListener {

	final LeftMenuFragment owner;

	UserMenuItemClickListener(LeftMenuFragment leftMenuFragment) {
		owner = leftMenuFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes owner.userMenuNames, so that list must follow the same order as the
		// menu's adapter.
		String name = owner.userMenuNames.get(position);
		if (name.equals(AdControler.getInstance().mPrivetixConfig.getJifenName())) {
			AdControler.getInstance().gotoCreditsStore(owner.getActivity());
		} else if (name.equals(owner.getActivity().getResources().getString(R.string.my_settings))) {
			owner.startActivity(new Intent(owner.getActivity(), MySettingsActivity.class));
		}

		// Every tap, matched or not, is logged as a LEFT_MENU event with its name and device id
		// while UmengCountUtils.isReleased is true.
		if (UmengCountUtils.isReleased) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", name);
			map.put("divice_id", DeviceUtil.getDeviceId(owner.getActivity()));
			com.umeng.analytics.MobclickAgent.onEvent(owner.getActivity(), "LEFT_MENU", map);
		}
	}
}
