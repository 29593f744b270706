// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.callback.ResponseCallback).
package cn.dm.android.callback;

import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.Response;

public interface ResponseCallback {
	void onSuccess(Response response);

	void onError(ErrorInfo errorInfo);
}
