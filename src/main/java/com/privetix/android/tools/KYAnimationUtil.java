package com.privetix.android.tools;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class KYAnimationUtil {

	/**
	 * Slide from (fromX, fromY) to (toX, toY) in duration ms after startOffset ms; the view stays
	 * where the slide ends.
	 */
	public Animation setTranslate(int fromX, int toX, int fromY, int toY, int duration, int startOffset) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(duration);
		animation.setStartOffset(startOffset);
		animation.setFillAfter(true);
		return animation;
	}
}
