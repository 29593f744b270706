// Stands in for the Limei (immob) ad SDK's LMAdListener.
package cn.immob.sdk;

public interface LMAdListener {
	void onAdReceived(ImmobView view);

	void onDismissScreen(ImmobView view);

	void onFailedToReceiveAd(ImmobView view, int errorCode);

	void onLeaveApplication(ImmobView view);

	void onPresentScreen(ImmobView view);
}
