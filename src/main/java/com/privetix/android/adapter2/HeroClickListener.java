/*
 * Click handler for one hero row that opens HeroActivity with the row's HeroInfo as the "HeroInfo"
 * extra, started from the adapter's context.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.HeroActivity;
import com.privetix.android.entity.HeroInfo;

class HeroClickListener implements View.OnClickListener {
	final HeroAdapter adapter;
	final HeroInfo info;

	HeroClickListener(HeroAdapter adapter, HeroInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, HeroActivity.class);
		intent.putExtra("HeroInfo", info);
		adapter.context.startActivity(intent);
	}
}
