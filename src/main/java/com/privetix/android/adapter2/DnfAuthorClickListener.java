/*
 * Opens the author page for a tapped DNF card, passing the author id and name of the DNFInfo
 * stored in the view's tag to AuthorActivity.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.view.View;

import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.entity.DNFInfo;

class DnfAuthorClickListener implements View.OnClickListener {
	final DnfInfoAdapter adapter;

	DnfAuthorClickListener(DnfInfoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The tag is set to the bound DNFInfo by DnfInfoAdapter.getView on every bind.
		DNFInfo info = (DNFInfo) v.getTag();

		Intent intent = new Intent(adapter.context, AuthorActivity.class);
		intent.putExtra("bid", info.authorId);
		intent.putExtra("title", info.authorName);
		adapter.context.startActivity(intent);
	}
}
