// Stands in for the YJF score wall SDK's ScoreWallSDK under its other package name: the same stand-in as com.eadver.offer.scorewall.ScoreWallSDK.
package org.adver.score.scorewall;

import android.content.Context;

public class ScoreWallSDK {

	public static com.eadver.offer.scorewall.ScoreWallSDK getInstance(Context context) {
		return com.eadver.offer.scorewall.ScoreWallSDK.getInstance(context);
	}
}
