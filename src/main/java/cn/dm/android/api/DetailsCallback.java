/*
 * Handles an offer-details response: it counts the outcome in Stats under the DETAILS name with
 * the handler's success or fail tag, then passes either the parsed OfferItem or the original
 * ErrorInfo to the DetailsListener.
 */
package cn.dm.android.api;

import cn.dm.android.util.Stats;
import cn.dm.android.callback.DetailsListener;
import cn.dm.android.callback.ResponseCallback;
import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.OfferItem;
import cn.dm.android.model.Response;

class DetailsCallback implements ResponseCallback {

    final RequestHandler manager;
    final DetailsListener callback;

    DetailsCallback(RequestHandler manager, DetailsListener callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        Stats.record(manager.context, RequestHandler.RequestType.DETAILS.getName() + manager.failTag);
        

        callback.onError(errorInfo);
    }

    @Override
    public void onSuccess(Response response) {
        Stats.record(manager.context, RequestHandler.RequestType.DETAILS.getName() + manager.successTag);
        

        // Whatever OfferItem.parse returns is handed on as is; unlike the points callbacks, no
        // parse result is turned into onError here.
        OfferItem item = OfferItem.parse(response.content);

        callback.onSuccess(item);
    }
}
