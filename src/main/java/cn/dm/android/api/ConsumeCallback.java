/*
 * Handles the response to a points-consume request: each outcome is first counted in Stats under
 * the CONSUME name plus the handler's success or fail tag, then the body is parsed into a
 * PointsResult and passed to the optional PointsListener.
 */
package cn.dm.android.api;

import cn.dm.android.util.Stats;
import cn.dm.android.callback.PointsListener;
import cn.dm.android.callback.ResponseCallback;
import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.PointsResult;
import cn.dm.android.model.Response;

class ConsumeCallback implements ResponseCallback {

    final RequestHandler manager;
    final PointsListener callback;

    ConsumeCallback(RequestHandler manager, PointsListener callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Response response) {
        
        Stats.record(manager.context, RequestHandler.RequestType.CONSUME.getName() + manager.successTag);
        

        PointsResult result = PointsResult.parse(response.content);
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError(new ErrorInfo("", "consume points error"));
            }
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        
        Stats.record(manager.context, RequestHandler.RequestType.CONSUME.getName() + manager.failTag);
        

        if (callback != null) {
            callback.onError(errorInfo);
        }
    }
}
