/*
 * Handles the response to a reopen-offer request the same way ListCallback handles a list page,
 * but stats use the REOPEN name and the raw body is cached under the handler's reopenKey. Errors
 * are counted and passed on; a success yields the parsed items, the next offset and the value
 * Cache.load reads from the body under "tr".
 */
package cn.dm.android.api;

import java.util.List;

import cn.dm.android.util.Cache;
import cn.dm.android.util.Stats;
import cn.dm.android.callback.ListListener;
import cn.dm.android.callback.ResponseCallback;
import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.OfferItem;
import cn.dm.android.model.Response;

class ReopenCallback implements ResponseCallback {

    final RequestHandler manager;
    final ListListener callback;
    final int offset;

    ReopenCallback(RequestHandler manager, ListListener callback, int offset) {
        this.manager = manager;
        this.callback = callback;
        this.offset = offset;
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        Stats.record(manager.context, RequestHandler.RequestType.REOPEN.getName() + manager.failTag);
        

        if (callback != null) {
            callback.onError(errorInfo);
        }
    }

    @Override
    public void onSuccess(Response response) {
        Stats.record(manager.context, RequestHandler.RequestType.REOPEN.getName() + manager.successTag);
        

        List<OfferItem> items = OfferItem.parseList(response.content);
        Cache.save(response.content, manager.reopenKey);
        // With a starting offset of 0 and 15 items returned, the value passed to resolveOffset is
        // 15.
        callback.onSuccess(items, manager.resolveOffset(offset + items.size(), manager.reopenKey),
                           Cache.load(response.content, "tr"));

    }
}
