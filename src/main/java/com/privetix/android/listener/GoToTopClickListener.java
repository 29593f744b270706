/*
 * Forwards a click on the go-to-top button to its GoToTopListener, which jumps the grid back to
 * the top.
 */
package com.privetix.android.listener;

import android.view.View;

class GoToTopClickListener implements View.OnClickListener {
	final GoToTopListener owner;

	GoToTopClickListener(GoToTopListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.scrollToTop();
	}
}
