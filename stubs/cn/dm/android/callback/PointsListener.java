// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.callback.PointsListener).
package cn.dm.android.callback;

import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.PointsResult;

public interface PointsListener {
	void onSuccess(PointsResult result);

	void onError(ErrorInfo errorInfo);
}
