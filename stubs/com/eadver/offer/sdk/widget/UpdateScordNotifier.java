// Stands in for the YJF score wall SDK's UpdateScordNotifier.
package com.eadver.offer.sdk.widget;

public interface UpdateScordNotifier {
	void updateScoreSuccess(int code, int points, int total, String message);

	void updateScoreFailed(int code, int points, String message);
}
