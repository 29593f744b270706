/*
 * Click handler for one star row that opens StarWebViewActivity3 with the row's StarInfo as the
 * "StarInfo" extra. Then, only when UmengCountUtils.isReleased is set, it logs a STAR_CLICKED
 * analytics event with the star's nickname and the device id.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.StarWebViewActivity3;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.privetix.android.util.DeviceUtil;

import java.util.HashMap;

class StarClickListener implements View.OnClickListener {
	final StarAdapter adapter;
	final StarInfo info;

	StarClickListener(StarAdapter adapter, StarInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, StarWebViewActivity3.class);
		intent.putExtra("StarInfo", info);
		adapter.context.startActivity(intent);

		// Navigation has already happened, so any failure while logging is only printed.
		try {
			if (UmengCountUtils.isReleased) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("star_nick_name", info.getNickname());
				map.put("divice_id", DeviceUtil.getDeviceId(adapter.context));
				com.umeng.analytics.MobclickAgent.onEvent(adapter.context, "STAR_CLICKED", map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
