/*
 * Click handler for one live-show row that opens the live-show page for its LiveShowInfo. Then,
 * only when UmengCountUtils.isReleased is set, it logs a LIVESHOW_CLICKED analytics event carrying
 * the show URL and the device id.
 */
package com.privetix.android.adapter2;

import android.view.View;

import com.privetix.android.entity.LiveShowInfo;
import com.privetix.android.tools.VideoPlayControl;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.privetix.android.util.DeviceUtil;

import java.util.HashMap;

class LiveShowClickListener implements View.OnClickListener {
	final ScrollEdgeHelper adapter;
	final LiveShowInfo info;

	LiveShowClickListener(ScrollEdgeHelper adapter, LiveShowInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		VideoPlayControl.gotoLiveShowPage(adapter.context, info);
		// The page is already opened above, so any exception from building or sending the event is
		// only printed and never blocks navigation.
		try {
			if (UmengCountUtils.isReleased) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("live_show_url", info.getUrl());
				map.put("divice_id", DeviceUtil.getDeviceId(adapter.context));
				com.umeng.analytics.MobclickAgent.onEvent(adapter.context, "LIVESHOW_CLICKED", map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
