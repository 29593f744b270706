// Stands in for the YJF score wall SDK's ScoreWallSDK; the wall service is not available, so there is no wall to show.
package com.eadver.offer.scorewall;

import android.content.Context;
import android.widget.Toast;

public class ScoreWallSDK {

	private static ScoreWallSDK instance;

	private final Context context;

	private ScoreWallSDK(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ScoreWallSDK getInstance(Context context) {
		if (instance == null) {
			instance = new ScoreWallSDK(context);
		}
		return instance;
	}

	public void showScoreWall() {
		Toast.makeText(context, "score wall unavailable", Toast.LENGTH_SHORT).show();
	}
}
