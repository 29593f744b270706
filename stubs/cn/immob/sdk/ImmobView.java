// Stands in for the Limei (immob) offer wall view; without the ad service it has no wall to receive.
package cn.immob.sdk;

import java.util.Hashtable;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * An empty wall. Once a listener is set it hears that no ad could be received, so display()
 * never has anything to show.
 */
public class ImmobView extends FrameLayout {

	/** Error code for "no ad": the wall service cannot be reached. */
	public static final int ERROR_NO_AD = 1;

	public ImmobView(Activity activity, String adUnitId, AdType adType) {
		super(activity);
	}

	public void setUserInfo(Hashtable<String, String> userInfo) {
	}

	public void setAdListener(final LMAdListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onFailedToReceiveAd(ImmobView.this, ERROR_NO_AD);
			}
		});
	}

	public void display() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		removeAllViews();
	}
}
