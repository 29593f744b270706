/*
 * A new instance is made for each confirm dialog. It holds that dialog and the chosen AwardInfo,
 * so a send always targets the award whose button opened it.
 */
package com.privetix.android.adapter2;

import android.app.Dialog;
import android.view.View;

import com.privetix.android.R;
import com.privetix.android.entity.AwardInfo;

/**
 * btn_exchange closes the dialog and sends the exchange; btn_cancel only closes it.
 */
class ExchangeConfirmListener implements View.OnClickListener {
	final CreditsAdapter adapter;
	final Dialog dialog;
	final AwardInfo info;

	ExchangeConfirmListener(CreditsAdapter adapter, Dialog dialog, AwardInfo info) {
		this.adapter = adapter;
		this.dialog = dialog;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_exchange) {
			// The dialog closes before the request is sent; clicks from any other id are ignored.
			dialog.dismiss();
			adapter.sendExchangeRequest(info);
		} else if (v.getId() == R.id.btn_cancel) {
			dialog.dismiss();
		}
	}
}
