/*
 * Opens GanhuoActivity with the row's GanhuoInfo as the "GanhuoInfo" extra. Then, only when
 * UmengCountUtils.isReleased is true, it sends a GANHUO_CLICKED event to Umeng analytics with the
 * title and device id.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.GanhuoActivity;
import com.privetix.android.entity.GanhuoInfo;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.privetix.android.util.DeviceUtil;

import java.util.HashMap;

class GanhuoClickListener implements View.OnClickListener {
	final GanhuoAdapter adapter;
	final GanhuoInfo info;

	GanhuoClickListener(GanhuoAdapter adapter, GanhuoInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, GanhuoActivity.class);
		intent.putExtra("GanhuoInfo", info);
		adapter.context.startActivity(intent);

		// Analytics runs after startActivity and every exception is caught, so a tracking failure
		// cannot undo or block the navigation.
		try {
			if (UmengCountUtils.isReleased) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ganhuo_title", info.getTitle());
				map.put("divice_id", DeviceUtil.getDeviceId(adapter.context));
				com.umeng.analytics.MobclickAgent.onEvent(adapter.context, "GANHUO_CLICKED", map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
