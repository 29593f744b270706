// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.callback.DetailsListener).
package cn.dm.android.callback;

import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.OfferItem;

public interface DetailsListener {
	void onSuccess(OfferItem item);

	void onError(ErrorInfo errorInfo);
}
