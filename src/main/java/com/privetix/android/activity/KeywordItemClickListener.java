/*
 * Click listener for hot keyword items on SearchKeyWordActivity. It counts a "HOT_KEY_WORD" event,
 * plays the scale animation on the tapped view, and starts the search only once that animation
 * ends.
 */
package com.privetix.android.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * A tapped keyword is counted, plays the scale animation and is searched when the animation ends.
 */
class KeywordItemClickListener implements View.OnClickListener {

	final SearchKeyWordActivity activity;

	KeywordItemClickListener(SearchKeyWordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// The event is sent only while UmengCountUtils.isReleased is true.
		if (UmengCountUtils.isReleased) {
			MobclickAgent.onEvent(activity, "HOT_KEY_WORD");
		}
		// With shareInterpolator set to true, the decelerate interpolator set below applies to the
		// loaded scale animation too.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.addAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale));
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The search waits for onAnimationEnd, so the scale plays out first. The tapped
				// view is cast to TextView, so only text items fit this listener.
				activity.search(((TextView) v).getText().toString());
			}
		});
		v.startAnimation(animationSet);
	}
}
