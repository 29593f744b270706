// Stands in for the Domob offer wall SDK's CheckPointListener.
package cn.dm.android.listener;

public interface CheckPointListener {
	/** points: the balance left; consumed: the points spent so far. */
	void onResponse(int points, int consumed);

	void onError(String message);
}
