// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.callback.ListListener).
package cn.dm.android.callback;

import java.util.List;

import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.OfferItem;

public interface ListListener {
	/** nextOffset: where the next page starts; tr: the list's tracking value. */
	void onSuccess(List<OfferItem> items, int nextOffset, String tr);

	void onError(ErrorInfo errorInfo);
}
