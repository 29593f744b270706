/*
 * Bound to one award, it forwards a click on its view to the adapter's exchange call for that
 * award.
 */
package com.privetix.android.adapter2;

import android.view.View;

import com.privetix.android.entity.AwardInfo;

class AwardExchangeClickListener implements View.OnClickListener {
	final CreditsAdapter adapter;
	final AwardInfo info;

	AwardExchangeClickListener(CreditsAdapter adapter, AwardInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		adapter.exchange(info);
	}
}
