// Stands in for the wanpu offer wall SDK's UpdatePointsNotifier.
package com.privetix.wanpu;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int points);

	void getUpdatePointsFailed(String error);
}
