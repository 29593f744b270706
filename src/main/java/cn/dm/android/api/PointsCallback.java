/*
 * Handles a points-query response: each outcome is counted in Stats under the POINT name plus the
 * handler's success or fail tag and logged, then a parsed PointsResult or the error goes to the
 * optional PointsListener. It mirrors ConsumeCallback except for the request name and the
 * parse-failure message.
 */
package cn.dm.android.api;

import cn.dm.android.util.Stats;
import cn.dm.android.callback.PointsListener;
import cn.dm.android.callback.ResponseCallback;
import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.PointsResult;
import cn.dm.android.model.Response;

class PointsCallback implements ResponseCallback {

    final RequestHandler manager;
    final PointsListener callback;

    PointsCallback(RequestHandler manager, PointsListener callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Response response) {
        Stats.record(manager.context, RequestHandler.RequestType.POINT.getName() + manager.successTag);
        manager.logger.debug("checkPoints complete:");
        PointsResult result = PointsResult.parse(response.content);
        
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                // A null parse result becomes an error with an empty code, so the listener's
                // onSuccess only ever receives a non-null result.
                callback.onError(new ErrorInfo("", "fetch point error"));
            }
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        Stats.record(manager.context, RequestHandler.RequestType.POINT.getName() + manager.failTag);

        manager.logger.debug("checkPoints error:");
        if (callback != null) {
            callback.onError(errorInfo);
        }
    }
}
